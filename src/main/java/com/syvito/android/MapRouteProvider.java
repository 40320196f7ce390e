/*
 * Fetches the route between two points from the directions service. Run loads and parses it in the
 * background with loadSteps, then hands the steps to the callback on the UI thread. A missing
 * point or a failed load or parse gives an empty list, or the steps read before the failure, never
 * null.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * Fetches the route between two points from the directions service, off the UI thread, and hands
 * its steps to the callback on the UI thread (an empty list when there is none).
 */
public class MapRouteProvider {

	/**
	 * The two points fill in the two %s through their string form.
	 */
	static final String DIRECTIONS_URL = "http://maps.google.com/maps/api/directions/json?origin=%s&destination=%s&sensor=true";

	public interface Callback {
		void onMapRoute(List<StepItem> _steps);
	}

	/** one step of the route: where it starts and ends, and what to do */
	public static class StepItem {
		public LL start;
		public LL end;
		public String instructions;
		/**
		 * Taken from distance.value, and durationSeconds from duration.value; either is 0 when
		 * missing.
		 */
		public int distanceMetres;
		public int durationSeconds;
	}

	private final LL from;
	private final LL to;
	private final Callback callback;

	public MapRouteProvider(LL _from, LL _to, Callback _callback) {
		from = _from;
		to = _to;
		callback = _callback;
	}

	/**
	 * Each call starts a new AsyncTask; as with any AsyncTask, it is meant to be called from the
	 * UI thread.
	 */
	public void Run() {
		new AsyncTask<Void, Void, List<StepItem>>() {
			@Override
			protected List<StepItem> doInBackground(Void... _none) {
				return loadSteps();
			}

			@Override
			protected void onPostExecute(List<StepItem> _steps) {
				// Runs on the UI thread, so the callback can touch views.
				callback.onMapRoute(_steps);
			}
		}.execute();
	}

	List<StepItem> loadSteps() {
		List<StepItem> steps = new ArrayList<StepItem>();
		// A missing point returns the empty list without touching the network.
		if ((from == null) || (to == null))
			return steps;
		String body = DABIO.loadStringFromURL(String.format(DIRECTIONS_URL, from, to));
		try {
			JSONObject d = new JSONObject(body);
			JSONArray routes = ItemJSON.getJSONArray(d, "routes");
			// Only the first route and its first leg are read.
			JSONObject leg = ItemJSON.getJSONObject(ItemJSON.getJSONArray(ItemJSON.getJSONObject(routes, 0, null), "legs"), 0, null);
			JSONArray stepds = ItemJSON.getJSONArray(leg, "steps");
			for (JSONObject stepd : ItemJSON.iterateJSONObject(stepds)) {
				StepItem step = new StepItem();
				// A missing coordinate reads as 0.
				step.start = new LL(ItemJSON.getDouble(stepd, "start_location.lat", 0), ItemJSON.getDouble(stepd, "start_location.lng", 0));
				step.end = new LL(ItemJSON.getDouble(stepd, "end_location.lat", 0), ItemJSON.getDouble(stepd, "end_location.lng", 0));
				step.instructions = ItemJSON.getString(stepd, "html_instructions", null);
				step.distanceMetres = ItemJSON.getInt(stepd, "distance.value", 0);
				step.durationSeconds = ItemJSON.getInt(stepd, "duration.value", 0);
				steps.add(step);
			}
		} catch (Exception x) {
			// A failure part way keeps the steps added before it, so the callback may get a
			// partial route.
			LogHelper.error(true, this, "loadSteps", "no route", "x=", x);
		}
		return steps;
	}
}
