package com.dravetor.fantasyfutbol;

import android.os.Build;

/**
 * Server addresses and small text helpers. The server address comes from the "ffsv.server"
 * setting (a Java system property) and ends with "/".
 */
public class Utils {
	public static String BASEURL = System.getProperty("ffsv.server", "http://localhost:8080/");
	public static String CONTENTURL = BASEURL;

	/** The device name sent as "model" with every request. */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getPosicion(int posicion) {
		switch (posicion) {
			case 0: return "Portero";
			case 1: return "Defensa";
			case 2: return "Volante";
			case 3: return "Delantero";
		}
		return "";
	}
}
