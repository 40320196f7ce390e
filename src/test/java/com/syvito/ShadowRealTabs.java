/*
 * Robolectric shadows that let the framework's own tab classes do their work and that stand in for
 * LocalActivityManager. Each tab activity is built by a Robolectric ActivityController and kept by
 * its id. The host reads each tab's window from startActivity, and the dispatch calls pass
 * lifecycle changes on to the current tab or to all tabs.
 */
package com.syvito;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the framework's own TabHost (and its TabSpec), TabActivity and ActivityGroup run, as on a
 * device: Robolectric's shadows of them keep the tab specs and start none of the tabs' activities.
 * A tab's activity is started by Robolectric's controller, embedded as LocalActivityManager does.
 */
public class ShadowRealTabs {

	/**
	 * Declares no methods of its own, so for TabHost only ShadowViewGroup's methods are replaced
	 * and the framework code runs for everything else; the three empty classes below work the same
	 * way.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** the embedded activities by id, created, started and resumed but never shown in a window of their own */
	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * Controllers are kept in start order and keyed by the tab id; currentId stays null until
		 * the first startActivity.
		 */
		private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected Window startActivity(String _id, Intent _intent) throws ClassNotFoundException {
			// A tab that is started again reuses its controller, and the new intent is ignored;
			// only the first start for an id builds an activity.
			ActivityController<? extends Activity> controller = controllers.get(_id);
			if (controller == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(_intent.getComponent().getClassName());
				// The activity is taken through create, start, postCreate and resume before its
				// window is handed back to the caller.
				controller = Robolectric.buildActivity(type, _intent).create().start().postCreate(null).resume();
				controllers.put(_id, controller);
			}
			currentId = _id;
			// The returned window is the embedded activity's own; the caller takes the tab's
			// content from it.
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String _id) {
			ActivityController<? extends Activity> controller = controllers.get(_id);
			// An id that was never started, or any id after dispatchDestroy, gives null.
			return (controller == null) ? null : controller.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Before any tab is started currentId is null, and the map lookup then gives null.
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected void dispatchCreate(Bundle _state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			// Only the current tab is resumed, paused or stopped; the other tabs stay in whatever
			// state they last reached.
			if (controllers.get(currentId) != null)
				controllers.get(currentId).resume();
		}

		@Implementation
		protected void dispatchPause(boolean _finishing) {
			if (controllers.get(currentId) != null)
				controllers.get(currentId).pause();
		}

		@Implementation
		protected void dispatchStop() {
			if (controllers.get(currentId) != null)
				controllers.get(currentId).stop();
		}

		@Implementation
		protected void dispatchDestroy(boolean _finishing) {
			// Destroys every embedded activity, not only the current one, and clears the map so
			// that later lookups return null.
			for (ActivityController<? extends Activity> controller : controllers.values())
				controller.destroy();
			controllers.clear();
		}
	}
}
