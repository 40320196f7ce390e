/*
 * Shows TabSettings.items as a list with icons and distances hidden, and a tap starts the chosen
 * item's own screen. The adapter and the click handler index the same list, so a position in the
 * view is a position in TabSettings.items.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * The settings tab's list of social services; a service opens its own screen.
 */
public class ActivitySettingsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {

	public TextView uiTitleView;
	private ITTAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that the app's singletons, App.instanceApp among them,
		// exist for the rest of this method.
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_list);
		AbstractTab.commonActivityIntentSetup(this, getIntent());
		UIHelper.bindViews(this);
		// getTitle here gives the intent's title when commonActivityIntentSetup set one above,
		// else the activity's own.
		uiTitleView.setText(getTitle());
		adapter = new ITTAdapter(this, TabSettings.items, null);
		StandardGraphics graphics = new StandardGraphics();
		graphics.setIconHidden(true);
		graphics.setDistanceHidden(true);
		adapter.setStandardGraphics(graphics);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
	}

	/** a login elsewhere changes the summaries */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
		// The position is used directly as an index into TabSettings.items, the list the adapter
		// was built on.
		TabSettings.items.get(_position).startActivity(this);
	}
}
