/*
 * Treats a fixed set of buttons as a single-choice group using each button's selected state;
 * select leaves only the given button selected.
 */
package com.syvito.ui;

import android.widget.Button;

import com.syvito.helper.LogHelper;

public class UIButtonGroup {
	
	/**
	 * Order of the array passed in defines the indexes used by getSelectedIndex and select(int).
	 */
	Button[] buttons ;
	
	public UIButtonGroup( Button... _buttons )
	{
		buttons = _buttons ;
	}
	
	public int getSelectedIndex()
	{
		int idx = 0 ;
		for (Button button : buttons) {
			if (button.isSelected()) return idx ;
			++idx ;
		}
		// -1 means no button is selected; if several are, the first one wins.
		return -1 ;
	}
	
	public Button getSelectedButton()
	{
		for (Button button : buttons) {
			if (button.isSelected()) return button ;
		}
		return null ;
	}
	
	public boolean select( Button _button )
	{
		boolean changed = false ;
		for (Button button : buttons) {
			boolean new_selected = (button == _button) ;
			if (button.isSelected() != new_selected) {
				button.setSelected(new_selected);
				changed = true ;
			}
			LogHelper.debug(false, this, "_button=", _button, "button=", button, "new_selected=", new_selected) ;
		}
		// True only if some button's selected state actually changed.
		return changed ;
	}
	
	public boolean select( int index_ )
	{
		// Out-of-range indexes change nothing and return false.
		if ((index_ < 0) || (index_ >= buttons.length)) return false ;
		return select(buttons[index_]) ;
	}
}
