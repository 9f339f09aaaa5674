/*
 * Sets up shared app state once per process start: a private preferences store, two typefaces
 * loaded from assets, a new user object and the mobile ads SDK, all kept in static fields that
 * other classes read directly.
 */
package com.dravetor.fantasyfutbol;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;

//Clase de aplicacion
public class AppFantasyFutbol extends Application {

	public static SharedPreferences preferences;
	public static Typeface font,fontbold;
	public static FantasyUser user;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("FFSVData", Context.MODE_PRIVATE);
		font = Typeface.createFromAsset(getAssets(), "nexalight.otf");
		fontbold = Typeface.createFromAsset(getAssets(), "nexabold.otf");
		user = new FantasyUser();
		MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
	}



	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		E_COMMERCE_TRACKER,
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Done here, ahead of onCreate, so classes in secondary dex files can load before onCreate
		// builds its objects.
		MultiDex.install(this);
	}
}
