package com.dravetor.fantasyfutbol;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens: loads the banner ad and reports screen events to the log.
 */
public class MyActivity extends AppCompatActivity {

	public void loadAd(int viewId) {
		AdView adView = (AdView) findViewById(viewId);
		adView.loadAd(new AdRequest.Builder().build());
	}

	protected void ReportarEvento(String detalle) {
		Log.i("FantasyFutbol", detalle);
	}
}
