/*
 * Tests the EditProfile screen: loading the signed-in user's profile into the form, setting the
 * birth date through a spinner-style date picker and saving, turning a gallery photo into the
 * avatar, and opening with no session. open() waits until the birth-date field has a click
 * listener, and the tests read the form right after that. fields() joins the seven texts with "|"
 * so one assertion covers the whole form. find() walks a view tree to reach widgets inside the
 * picker dialog and the snackbar.
 */
package com.dravetor.fantasyfutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.SnackbarContentLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditProfileTest extends ServerTest {

    /**
     * The wait is on a listener rather than a dialog. The form is asserted as soon as the listener
     * is set.
     */
    static EditProfile open() throws Exception {
        EditProfile p = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> shadowOf((View) p.findViewById(R.id.etBirthDate)).getOnClickListener() != null);
        return p;
    }

    /**
     * The order is user id, first name, last name, team, city, phone, birth date, each followed by
     * "|". An empty form therefore gives "|||||||".
     */
    static String fields(EditProfile p) {
        String s = "";
        for (int id : new int[] {R.id.tvUserID, R.id.etFirstName, R.id.etLastName, R.id.etTeamName, R.id.etCity, R.id.etTelefono, R.id.etBirthDate})
            s += ((TextView) p.findViewById(id)).getText() + "|";
        return s;
    }

    /** The first view of the class in the tree, or null. */
    static <T> T find(View v, Class<T> c) {
        // The search is depth-first and checks the view itself before its children, left to right.
        // A leaf that is not a ViewGroup skips the loop and yields null unless it matched.
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void savesTheEditedProfile() throws Exception {
        signIn("maria", "pase456");
        EditProfile p = open();
        assertEquals("maria|María|López|Las Santanecas|Santa Ana|7777-5678|1993-11-02|", fields(p));
        p.findViewById(R.id.etBirthDate).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // If a NumberPicker is present, the DatePicker is in spinner mode.
        assertTrue(find(picker.getWindow().getDecorView(), NumberPicker.class) != null); // spinners, not a calendar
        // DatePicker months are zero-based, so month 6 is July and the field should read
        // "1985-07-20".
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1985, 6, 20);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback that writes the chosen date into the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1985-07-20", p.etFechaNac.getText().toString());
        p.etFirstName.setText("Mariela");
        p.etCity.setText("Sonsonate");
        // The fab sends the save. The confirmation snackbar appears only after the server answers,
        // so the test waits for it before reading its message.
        p.findViewById(R.id.fab).performClick();
        waitFor(() -> find(p.getWindow().getDecorView(), SnackbarContentLayout.class) != null);
        assertEquals("Perfil Actualizado", find(p.getWindow().getDecorView(), SnackbarContentLayout.class).getMessageView().getText().toString());
        // A fresh screen reloads from the server. This proves the edit was stored and not only
        // kept in the old screen's fields. Last name, team and phone stay unchanged.
        assertEquals("maria|Mariela|López|Las Santanecas|Sonsonate|7777-5678|1985-07-20|", fields(open()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app runs: decoding the photo needs java.io opened to Robolectric
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        signIn("jose", "tiro789");
        EditProfile p = open();
        ContentValues photo = new ContentValues(); // the gallery's photo: an 8x6 JPEG in the media store
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "yo.jpg");
        // The insert returns a content URI. The DATA column gives the file path the media store
        // expects for it, and nothing has been written to that path yet.
        Uri uri = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor row = p.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File jpg = new File(row.getString(0));
        p.rivAvatar.performClick(); // first while the photo's file can't be read
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        // The result is fed back as if the gallery had returned the URI. With no file behind it,
        // the screen only shows the toast.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("No se puede utilizar esta foto", ShadowToast.getTextOfLatestToast());
        // An 8x6 JPEG is now written at the media store's path, so the second pick can decode it.
        jpg.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(jpg);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        p.rivAvatar.performClick();
        pick = shadowOf(p).getNextStartedActivityForResult();
        // 9990 is the request code the screen uses for the gallery pick.
        assertEquals(9990, pick.requestCode);
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Decoding finishes asynchronously. A bitmap 8 pixels wide shows the avatar is the picked
        // photo and not a placeholder.
        waitFor(() -> p.rivAvatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) p.rivAvatar.getDrawable()).getBitmap().getWidth() == 8);
    }

    @Test
    public void opensWithoutASession() throws Exception {
        // No signIn here, and every one of the seven fields stays empty.
        assertEquals("|||||||", fields(open()));
    }
}
