/*
 * Settings menu that shows two entries, standby background and about, in a simple list. Taps go to
 * SettingItemClickListener, which depends on this order.
 */
package com.ixredor.smartaudioguide;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends android.app.Activity {

	private ListView itemList;

	/**
	 * The order matters: index 0 opens the background picker and any other index opens the about
	 * screen.
	 */
	private List buildItems() {
		List itemList = new ArrayList<String>();
		itemList.add("待机背景");
		itemList.add("关于");
		return itemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		itemList = (ListView) findViewById(R.id.lv_list);

		List items = buildItems();

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

		itemList.setAdapter(listAdapter);

		itemList.setOnItemClickListener(new SettingItemClickListener(this));
	}
}
