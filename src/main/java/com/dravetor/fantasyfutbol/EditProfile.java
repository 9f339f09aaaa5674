/*
 * Lets the signed-in user view and edit their profile and avatar through the mobile API. GetData
 * posts getmyprofile, copies the reply into the activity's fields and, on the UI thread, fills the
 * form, wires the birth-date picker and loads the avatar image. The save button runs
 * UploadProfile, which reads the form on the UI thread and posts setprofile; tapping the avatar
 * opens the gallery, and the picked file goes through upload and uploadToServer as a base64 JPEG.
 * Saves, uploads and non-OK picker results all end by running GetData again, so the form shows
 * what the server returns.
 */
package com.dravetor.fantasyfutbol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EditProfile extends MyAppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    SharedPreferences settings;

    /**
     * Upload endpoint for avatars, built from the content base URL rather than BASEURL.
     */
    public static String myURL = Utils.CONTENTURL + "uploadpicture.ashx";

    /**
     * base64Image and picturePath are set by the picker flow and read by uploadToServer; token
     * goes with every request.
     */
    String username, token, eqfav, avatar, base64Image,picturePath;
    FloatingActionButton fab;

    /**
     * Birth date kept as a Date and sent as yyyy-MM-dd; null until loaded or picked.
     */
    Date fechanac;
    MLRoundedImageView rivAvatar;
    EditText etFirstName;
    EditText etLastName;
    EditText etCity;
    EditText etTeamName;
    EditText etTelefono;
    TextView etFechaNac;

    /**
     * Shared between GetData, which fills them from the server, and UploadProfile, which refills
     * them from the form; gender has no field here, so the loaded value is sent back unchanged.
     */
    String firstname, lastname, teamname, city, telefono, gender;

    private String oldavatar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setNavigation();

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etCity = (EditText) findViewById(R.id.etCity);
        etFechaNac = (TextView) findViewById(R.id.etBirthDate);
        etTeamName = (EditText) findViewById(R.id.etTeamName);
        etTelefono = (EditText) findViewById(R.id.etTelefono);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UploadProfile().execute();
            }
        });

        settings = AppFantasyFutbol.preferences;

        // Credentials, the avatar view and its picker are only set up when this flag (default
        // false here) is set; the avatar name falls back to default.
        if(AppFantasyFutbol.preferences.getBoolean("ffsvcredentials", false)) {
            username = settings.getString("fantasyusername", "");
            token = settings.getString("fantasyToken", "");
            eqfav = settings.getString("eqfav", "");
            avatar = settings.getString("avatar", "default");

            rivAvatar = (MLRoundedImageView) findViewById(R.id.rivAvatar);

            rivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FantasyFutbol/myPicture.jpg";
                    Uri uri = Uri.fromFile(new File(path));

                    // ACTION_PICK on the external images collection lets the user choose an
                    // existing photo; request code 9990 routes the result back to
                    // onActivityResult.
                    Intent loadIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    loadIntent.setType("image/*");
                    // Crop hints asking for a square 512 by 512 result; whether they take effect
                    // depends on the picking app.
                    loadIntent.putExtra("outputX", 512);
                    loadIntent.putExtra("outputY", 512);
                    loadIntent.putExtra("aspectX", 1);
                    loadIntent.putExtra("aspectY", 1);
                    loadIntent.putExtra("scale", true);

                    Intent chooserIntent = Intent.createChooser(loadIntent, "Selecciona una foto");

                    startActivityForResult(chooserIntent, 9990);


                }
            });
        }

        // Loads the profile as soon as the screen opens.
        new GetData().execute();

    }



    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        try {
            // Only year, month and day are replaced, so the time of day stays at the current time;
            // monthOfYear is zero-based like Calendar.MONTH, so 4 displays as month 05.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR,year);
            c.set(Calendar.MONTH,monthOfYear);
            c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
            fechanac = c.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        TextView tvFN = (TextView) findViewById(R.id.etBirthDate);

        tvFN.setText(sdf.format(fechanac));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Foto elegida de la galeria
                case 9990:
                    // A picker can return OK with no data; nothing is uploaded then.
                    if(data==null) {
                        Toast.makeText(EditProfile.this,
                                "No se puede utilizar esta foto", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Uri selectedImage = data.getData();
                        // The content URI is turned into a file path because upload decodes the
                        // image with BitmapFactory.decodeFile.
                        picturePath = getRealPathFromURI(EditProfile.this, selectedImage);
                        upload();
                    }

                    break;

                default:
                    break;
            }
        }
        else {
            // Any non-OK result, such as backing out of the picker, reloads the profile.
            new GetData().execute();
        }
    }


    private void upload() {
        // Image location URL
        Log.e("path", "----------------" + picturePath);

        // Image
        Bitmap bm = BitmapFactory.decodeFile(picturePath);
        // decodeFile returns null when the path cannot be read or decoded, and the upload stops
        // there.
        if (bm == null) {
            Toast.makeText(EditProfile.this,
                    "No se puede utilizar esta foto", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Recompressed as JPEG at quality 80; base64 then grows the byte count by about a third,
        // e.g. 30000 bytes become about 40000 characters plus line breaks, since Base64.DEFAULT
        // wraps lines.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        byte[] ba = bao.toByteArray();
        Log.i("Image Size", Integer.toString(ba.length));
        base64Image = Base64.encodeToString(ba, Base64.DEFAULT);

        Log.e("base64", "-----" + base64Image);

        // Upload image to server
        new uploadToServer().execute();

    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // Asks the media provider for the DATA column, which holds the file path, and returns
            // it from the first row; the cursor is closed in finally whether or not this succeeds.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public class uploadToServer extends AsyncTask<Void, Void, String> {

        /**
         * Created with the activity as its context so it shows over this screen while the upload
         * runs.
         */
        private ProgressDialog pd = new ProgressDialog(EditProfile.this);
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Cambiando fotografia...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("base64", base64Image);
            // A millisecond timestamp gives each upload a different file name.
            map.put("ImageName", System.currentTimeMillis() + ".jpg");
            map.put("token",token);



            try

            {

                JSONParser jParser = new JSONParser();

                JSONObject json = jParser.makeHttpRequest(myURL,"POST", map);

                // Only a resultado of OK counts as success; a missing key or network error lands
                // in the catch.
                if (json.get("resultado").toString().equalsIgnoreCase("OK"))
                    return "Success";
            } catch (Exception e) {
                Log.e("Vicky", "Error Encountered");
                e.printStackTrace();
            }
            // onPostExecute reloads the profile either way, so the avatar shown is the one the
            // server reports.
            return "Error";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pd.hide();
            pd.dismiss();
            // Any result but Success shows the error toast before reloading.
            if (!str.equals("Success"))
                Toast.makeText(EditProfile.this, "Error cambiando fotografia", Toast.LENGTH_SHORT).show();

            new GetData().execute();
        }

    }


    private class UploadProfile extends AsyncTask<Void,Void,Void> {

        boolean actualizado = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Form values are read here because onPreExecute runs on the UI thread, where views
            // can be touched; doInBackground only uses the copied strings.
            firstname = etFirstName.getText().toString().trim();
            lastname = etLastName.getText().toString().trim();
            city = etCity.getText().toString().trim();
            teamname = etTeamName.getText().toString().trim();
            telefono = etTelefono.getText().toString().trim();

            // Without a loaded or picked birth date, the current date is sent.
            if (fechanac==null){
                fechanac=Calendar.getInstance().getTime();
            }
        }

        @Override
        protected Void doInBackground(Void... v) {

            try {
                JSONParser jParser = new JSONParser();

                // map para enviar parametros
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("model", Utils.getDeviceName());
                map.put("fantasytoken", token);
                map.put("activity", "setprofile");
                map.put("firstname", firstname);
                map.put("lastname", lastname);
                map.put("eqfav", eqfav);
                map.put("city", city);
                map.put("gender", gender);
                map.put("teamname", teamname);
                map.put("phone", telefono);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                map.put("fechanac", sdf.format(fechanac));

                JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx","POST", map);

                // actualizado stays false on an exception, so onPostExecute reports the error.
                actualizado = json.get("resultado").toString().equalsIgnoreCase("OK");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The snackbar is anchored to the save button.
            Snackbar.make(fab, actualizado ? "Perfil Actualizado" : "Error actualizando perfil", Snackbar.LENGTH_SHORT).show();

            new GetData().execute();
        }

    }

    private class GetData extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... v) {

            try {
                JSONParser jParser = new JSONParser();

                // map para enviar parametros
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("model", Utils.getDeviceName());
                map.put("fantasytoken", token);
                map.put("activity", "getmyprofile");

                JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx","POST", map);
                // On any other resultado or an exception, the fields keep their previous values
                // and the form is refilled with them.
                if (json.get("resultado").toString().equalsIgnoreCase("OK")) {
                    username=json.getString("username");
                    firstname=json.getString("firstname");
                    lastname=json.getString("lastname");
                    gender=json.getString("gender");
                    eqfav=json.getString("eqfav");
                    teamname=json.getString("teamname");
                    city=json.getString("city");
                    avatar=json.getString("avatar");
                    telefono=json.getString("phone");
                    // The server sends birthdate with a time part such as 00:00:00, which this
                    // pattern must match or parse throws into the catch.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    fechanac=sdf.parse(json.getString("birthdate"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            TextView tvEmail = (TextView) findViewById(R.id.tvUserID);
            tvEmail.setText(username, TextView.BufferType.EDITABLE);

            etFirstName.setText(firstname, TextView.BufferType.EDITABLE);
            EditText etLastName = (EditText) findViewById(R.id.etLastName);
            etLastName.setText(lastname, TextView.BufferType.EDITABLE);
            EditText etTeamName = (EditText) findViewById(R.id.etTeamName);
            etTeamName.setText(teamname, TextView.BufferType.EDITABLE);
            EditText etCity = (EditText) findViewById(R.id.etCity);
            etCity.setText(city, TextView.BufferType.EDITABLE);
            EditText etTelefono = (EditText) findViewById(R.id.etTelefono);
            etTelefono.setText(telefono, TextView.BufferType.EDITABLE);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            TextView tvFN = (TextView) findViewById(R.id.etBirthDate);

            if (fechanac != null)
                tvFN.setText(sdf.format(fechanac));
            // The picker is rewired on every reload and opens at the current birth date.
            tvFN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        Calendar c = Calendar.getInstance();
                        c.setTime(fechanac);

                        // Months are zero-based here too, so 0 is January for both the minimum and
                        // maximum bounds.
                        SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                                .context(EditProfile.this)
                                .callback(EditProfile.this)
                                .showTitle(true)
                                .defaultDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                                .maxDate(2020, 0, 1)
                                .minDate(1920, 0, 1);

                        DatePickerDialog dialog = builder.build();

                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ImageLoader imgLoader = new ImageLoader(EditProfile.this);
            // The avatar name from the server becomes a JPEG under img/avatars, so default gives
            // default.jpg.
            imgLoader.DisplayImage(Utils.BASEURL + "img/avatars/" + avatar + ".jpg", rivAvatar);

        }

    }
}
