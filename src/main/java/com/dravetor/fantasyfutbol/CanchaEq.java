package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The pitch that Cancha2D draws, behind a team of the given favourite club.
 */
public class CanchaEq extends Cancha2D {

	public CanchaEq(Context context, DisplayMetrics dm, String eqfav) {
		super(dm, null);
	}
}
