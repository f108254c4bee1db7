/*
 * Handles taps on the background grid by asking for confirmation before the tapped image becomes
 * the standby background. The confirm button's BgConfirmClickListener receives the same zero-based
 * position.
 */
package com.ixredor.smartaudioguide;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.ixredor.smartaudioguide.c.AppLog;

class BgItemClickListener implements AdapterView.OnItemClickListener {

	final SettingBgActivity activity;
	
	BgItemClickListener(SettingBgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppLog.debug("SettingBgActivity", "Click item position = " + position);
		
		// The message shows position + 1 so the user sees one-based image numbers, while the raw
		// position is passed to the confirm handler.
		new AlertDialog.Builder(activity)  
        .setTitle("确定选择？")  
        .setMessage("确定要将第(" + (position + 1) + ")幅图设为待机界面么")  
        .setIcon(R.drawable.ic_launcher)  
        .setPositiveButton("确定", new BgConfirmClickListener(this, position))  
        .setNegativeButton("取消", new BgCancelClickListener(this))
        .create().show();
	}
}
