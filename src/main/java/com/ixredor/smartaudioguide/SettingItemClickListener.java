/*
 * Opens the settings page that matches the tapped row of SettingActivity's list.
 */
package com.ixredor.smartaudioguide;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SettingItemClickListener implements AdapterView.OnItemClickListener {

	final SettingActivity activity;
	
	SettingItemClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only row 0 is checked. Every other row opens the about screen, so an extra entry added
		// to the list would open it too.
		if (position == 0) {
			Intent intent = new Intent(activity, SettingBgActivity.class);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, SettingAboutActivity.class);
			activity.startActivity(intent);
		}
	}
}
