/*
 * Base for the list adapters: the constructor stores the context and builds the shared tools
 * subclasses use in getView, which are a layout inflater, an ImageLoader bound to that context,
 * and light and bold typefaces loaded from the app's font assets.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {
    protected Context context;
    protected ImageLoader imageLoader;
    protected LayoutInflater inflater;
    protected Typeface font;
    protected Typeface fontbold;

    public MyBaseAdapter(Context pContext)
    {
        context = pContext;
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(this.context);
        font = Typeface.createFromAsset(context.getAssets(), "nexalight.otf");
        fontbold = Typeface.createFromAsset(context.getAssets(), "nexabold.otf");

    }
}
