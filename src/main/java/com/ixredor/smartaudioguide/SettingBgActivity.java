/*
 * Background picker screen: it shows the images in a grid through BgGridAdapter and sends taps to
 * BgItemClickListener, which confirms the choice and saves it.
 */
package com.ixredor.smartaudioguide;

import android.os.Bundle;
import android.widget.GridView;

public class SettingBgActivity extends android.app.Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_bg);
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BgGridAdapter(this, this));
		
		gridView.setOnItemClickListener(new BgItemClickListener(this));
	}
}
