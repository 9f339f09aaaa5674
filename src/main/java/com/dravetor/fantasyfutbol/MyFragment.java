/*
 * Base fragment that, in onCreate, opens the default shared preferences, reads the stored uniqueId
 * (an empty string when none is saved) and loads the light and bold asset fonts. defaultLang is
 * taken from the device locale when the fragment is constructed.
 */
package com.dravetor.fantasyfutbol;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.Locale;

public class MyFragment extends Fragment {
    protected SharedPreferences prefs;
    protected String uniqueId;
    protected String defaultLang = Locale.getDefault().getLanguage();
    Typeface font, fontbold;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        uniqueId =  prefs.getString("uniqueId", "");

        font = Typeface.createFromAsset(getActivity().getAssets(), "nexalight.otf");
        fontbold = Typeface.createFromAsset(getActivity().getAssets(), "nexabold.otf");
    }
}
