package com.dravetor.fantasyfutbol;

import android.os.Build;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Server addresses and small helpers. The server address comes from the "ffsv.server"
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

	/**
	 * For the UI thread: puts the rows that a worker thread read into the list that an adapter
	 * shows, tells the adapter, if any, and then runs next.
	 */
	public static <T> Runnable mostrar(final List<T> lista, final List<T> filas, final BaseAdapter adapter, final Runnable next) {
		return new Runnable() {
			public void run() {
				lista.clear();
				lista.addAll(filas);
				if (adapter != null) adapter.notifyDataSetChanged();
				next.run();
			}
		};
	}
}
