/*
 * Application subclass that creates the database helper when the process starts and keeps it in a
 * static field that other code can reach.
 */
package com.ixredor.smartaudioguide;

import android.app.Application;

import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.sqlite.DatabaseHelper;

public class MyApplication extends Application {
	public static DatabaseHelper database;
	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.debug("MyApplication", "onCreate app");
		database = DatabaseHelper.getInstance(this);
	}
}
