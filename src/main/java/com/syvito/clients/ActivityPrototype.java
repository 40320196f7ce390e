/*
 * Shows the current tab's title as one padded line of text, a bare screen that needs no layout
 * file.
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;

/**
 * The template screen: it shows the title of its tab.
 */
public class ActivityPrototype extends Activity {

	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		super.onCreate(_bundle);
		TextView title = new TextView(this);
		AbstractTab tab = AbstractTab.getCurrentTab();
		// Without a current tab the title is empty.
		title.setText((tab == null) ? "" : tab.getTitle());
		title.setPadding(16, 16, 16, 16);
		setContentView(title);
	}
}
