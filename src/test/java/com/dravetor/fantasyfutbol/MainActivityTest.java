/*
 * Tests MainActivity's menu list. It holds ten entries with "Ranking" first, its drawn screen is
 * saved to target/main.png, and tapping the fourth entry opens Ligas titled "Mis ligas". A
 * "default" extra of 1 makes the activity start MyTeam on its own.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets draw() render real pixels for the screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends ServerTest {

    @Test
    public void startsOnTheScreenList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Ranking", list.getAdapter().getItem(0));

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup() has laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. The picture is kept for viewing and is
        // not asserted.
        FileOutputStream out = new FileOutputStream("target/main.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Position 3 is the fourth entry, which opens the user's leagues.
        shadowOf(list).performItemClick(3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Ligas.class.getName(), opened.getComponent().getClassName());
        assertEquals("Mis ligas", opened.getStringExtra("title"));
    }

    @Test
    public void defaultExtraOpensMyTeam() {
        // With default 1, MyTeam is started during setup, without any tap.
        Intent intent = new Intent().putExtra("default", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(MyTeam.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
