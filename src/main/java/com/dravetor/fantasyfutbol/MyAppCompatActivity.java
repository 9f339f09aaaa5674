package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

/**
 * Base of the screens with a toolbar. invokeActivity opens a screen with its title and icon,
 * and setNavigation shows them in that screen's toolbar.
 */
public class MyAppCompatActivity extends MyActivity {

	public void setNavigation() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		String title = getIntent().getStringExtra("title");
		if (title != null)
			getSupportActionBar().setTitle(title);
		int icon = getIntent().getIntExtra("icon", 0);
		if (icon != 0)
			getSupportActionBar().setIcon(icon);
	}

	public void invokeActivity(Class<?> cls, String title, int icon) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("title", title);
		intent.putExtra("icon", icon);
		startActivity(intent);
	}
}
