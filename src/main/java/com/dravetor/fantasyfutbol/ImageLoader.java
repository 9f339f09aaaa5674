/*
 * Shows a URL's image in an ImageView. A cached bitmap is set at once. Otherwise the stub is
 * shown, and one of three shared worker threads downloads, decodes and caches the image, then
 * posts it back to the main thread. The cache and the pool are static, so every loader shares
 * them, while the requested map belongs to each loader.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread and keeps them in memory. The view shows the stub until its
 * image arrives; when a recycled view is asked for another URL, the last request wins.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that are gone be dropped; each value is the URL last asked for that
	 * view.
	 */
	private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (imageView == null) return;
		requested.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.submit(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode leaves the stub in place and caches nothing.
					if (loaded == null) return;
					cache.put(url, loaded);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(requested.get(imageView))) imageView.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
