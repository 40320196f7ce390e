/*
 * Holds the banner definitions from the data file bannerads.json in a lazily created singleton and
 * hands them out in turn.
 */
package com.syvito.android;

import com.syvito.common.DABIO;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class BannerAdProvider
	{
	private static BannerAdProvider	instance;
	JSONArray						bds		= null;		// banner definitions array
	int								index	= 0;

	public static BannerAdProvider instance()
		{
		if( instance == null ) { instance = new BannerAdProvider(); instance.reset(); }
		return instance; }

	private BannerAdProvider()
		{
		return;
		}

	public boolean hasBannerAds() { return bds != null && bds.length() > 0; }

	public void reset() {
		bds = DABIO.loadJSONArrayFromFile(DAB.instance.getPath("data", "bannerads.json"));
}

	public JSONObject chooseBannerObject()
		{
		if( bds == null ) return null;
		if( bds.length() == 0 ) return null;
		try {
			// Round robin: with three definitions, successive calls read indexes 0, 1, 2, then 0
			// again. reset reloads the list without resetting index.
			return (JSONObject)bds.get( index++ % bds.length() ); }
		catch(JSONException x) {
			LogHelper.error(true, this, "chooseBannerObject", "unexpected exception", x); }
		return null; }
	}
