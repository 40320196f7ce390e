/*
 * Holds what a list row shows and reads its colours from the app. The plain constructor takes the
 * icon setting from the app, the screen constructor then lets the screen's own settings override
 * four flags, and the copy constructor takes all six flags from another instance without asking
 * the app.
 */
package com.syvito.android;

/**
 * What a list row shows and in which colours. A screen name reads the settings
 * droid.<screen>.iconHidden, summaryHidden, distanceHidden and arrowHidden.
 */
public class StandardGraphics {

	public boolean titleHidden = false;
	public boolean summaryHidden = false;
	public boolean distanceHidden = false;
	public boolean iconHidden = false;
	public boolean arrowHidden = false;
	/**
	 * Not read from any setting; only setStyled or a copy changes it.
	 */
	public boolean styled = true;

	public StandardGraphics() {
		// The app's icon column decides the default for every row.
		iconHidden = !App.instanceApp.showIconColumn();
	}

	public StandardGraphics(String _screenName) {
		this();
		// For screen "map" the keys are droid.map.iconHidden and so on.
		String prefix = "droid." + _screenName + ".";
		// Each setting falls back to the value already set, so a screen with no settings keeps the
		// app defaults; titleHidden and styled are not read.
		iconHidden = App.instanceApp.getBoolean(prefix + "iconHidden", iconHidden);
		summaryHidden = App.instanceApp.getBoolean(prefix + "summaryHidden", summaryHidden);
		distanceHidden = App.instanceApp.getBoolean(prefix + "distanceHidden", distanceHidden);
		arrowHidden = App.instanceApp.getBoolean(prefix + "arrowHidden", arrowHidden);
	}

	public StandardGraphics(StandardGraphics _other) {
		// Does not call this(), so the app's icon setting is not read and every flag is the
		// other's.
		titleHidden = _other.titleHidden;
		summaryHidden = _other.summaryHidden;
		distanceHidden = _other.distanceHidden;
		iconHidden = _other.iconHidden;
		arrowHidden = _other.arrowHidden;
		styled = _other.styled;
	}

	public void setIconHidden(boolean _hidden) { iconHidden = _hidden; }
	public void setSummaryHidden(boolean _hidden) { summaryHidden = _hidden; }
	public void setDistanceHidden(boolean _hidden) { distanceHidden = _hidden; }
	public void setArrowHidden(boolean _hidden) { arrowHidden = _hidden; }
	public void setStyled(boolean _styled) { styled = _styled; }

	public boolean isTitleHidden() { return titleHidden; }
	public boolean isSummaryHidden() { return summaryHidden; }
	public boolean isDistanceHidden() { return distanceHidden; }
	public boolean isIconHidden() { return iconHidden; }
	public boolean isArrowHidden() { return arrowHidden; }
	public boolean isStyled() { return styled; }

	/**
	 * Colours are read from the app on each call, not stored, so they follow the app's current
	 * values.
	 */
	public int getTitleColor() { return App.instanceApp.getTitleColor(); }
	public int getSummaryColor() { return App.instanceApp.getSummaryColor(); }
	public int getDistanceColor() { return App.instanceApp.getDistanceColor(); }
}
