/*
 * Defines a tab that shows a local HTML page from the app's welcome directory. The tab data's
 * "index" entry picks the page, and DAB resolves its path. isOK reports whether that file exists.
 * startActivity passes the title, URL, path and index to ActivityWelcome.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.helper.StringHelper;

import java.io.File;

import org.jsonx.JSONObject;

public class TabWelcome extends AbstractTab
{
	public static final String TAB_ID = "WelcomeTab";

	public TabWelcome(JSONObject _tabd)
	{
		super(_tabd, R.drawable.top_welcome);

		// Any index other than the default selects the alternate icon, replacing the one given to
		// the superclass.
		if (!StringHelper.isSame(getWelcomeIndex(), "index.html"))
			iconID = R.drawable.top_welcome_other;

	}

	public String getWelcomeIndex()
	{
		return getString("index", "index.html");
	}

	public String getWelcomePath()
	{
		return DAB.instance.getPath("welcome", getWelcomeIndex());
	}
	public String getWelcomeURL()
	{
		return "file://" + getWelcomePath();
	}
	@Override
	public boolean needsDB()
	{
		return false;
	}

	@Override
	public boolean isOK()
	{
		String welcomePath = getWelcomePath();
		return welcomePath == null ? false : new File(welcomePath).exists();
	}

	@Override
	public void startActivity(Activity _currentActivity)
	{
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityWelcome.class);

		next.putExtra("AbstractTab.title", getTitle());
		next.putExtra("AbstractTab.url", getWelcomeURL());
		next.putExtra("AbstractTab.path", getWelcomePath());
		next.putExtra("AbstractTab.index", getWelcomeIndex());

        _currentActivity.startActivity(next);
	}
}
