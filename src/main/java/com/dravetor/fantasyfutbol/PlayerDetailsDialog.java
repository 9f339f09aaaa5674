/*
 * Activity that shows one player's details and per-jornada activity. onCreate builds the views,
 * binds an empty list to a PlayerActivityAdapter and starts a background thread that calls getData
 * with the idJugador intent extra. getData posts to the mobile API, copies the header values into
 * this activity's fields and parses the actuaciones rows. It then posts Utils.mostrar(...) to the
 * UI thread with returnRes, or posts returnError on a non-OK answer or on any exception. returnRes
 * reads those fields to fill the header views and sets the list adapter again.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerDetailsDialog extends Activity implements View.OnClickListener {
    private int numeroJugador;
    private String nombreJugador;
    private int posicionJugador;
    private String equipoJugador;
    private String nombreEquipo;
    ImageLoader imageLoader;
    ImageView closeButton;
    private int playerID;
    private Runnable viewPlayerData;
    Context context;

    private PlayerActivityAdapter m_adapter;
    JSONParser jParser = new JSONParser();
    JSONArray jsonarray = null;
    private ArrayList<PlayerActivity> actividad = null;
    ListView list;

    private Runnable returnError = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(),"Error obteniendo datos",Toast.LENGTH_SHORT).show();
        }
    };
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            ImageView fotoJugador =  (ImageView) findViewById(R.id.iv_jugador);
            ImageView ivLogoEquipo = (ImageView) findViewById(R.id.iv_logoequipo);
            TextView tvPosicionJugador = (TextView) findViewById(R.id.tv_posicion);
            TextView tvNombreEquipo  = (TextView) findViewById(R.id.tv_equipo);
            TextView tvNombreJugador = (TextView) findViewById(R.id.tv_nombre);

            // The title format turns number 7 and name X into #7-X.
            PlayerDetailsDialog.this.setTitle(String.format("#%d-%s", numeroJugador,nombreJugador));

            imageLoader.DisplayImage(Utils.BASEURL +"fotog.ashx?p="+ Integer.toString(playerID), fotoJugador);
            try {
                // The logo is first looked up as a bundled drawable named ic_ plus the lowercase
                // team code. When getIdentifier finds none it returns 0, getDrawable throws, and
                // the catch loads the remote big logo instead.
                ivLogoEquipo.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("@drawable/ic_" + equipoJugador.toLowerCase(), null, getPackageName())));
            } catch (Exception ex) {
                imageLoader.DisplayImage(Utils.BASEURL +"img/logos/big/"+ equipoJugador+".png", ivLogoEquipo);
            }
            tvNombreJugador.setText(nombreJugador);
            tvNombreEquipo.setText(nombreEquipo);
            String strPosicion = "";
            // Codes 0 to 3 map to Portero, Defensa, Mediocampista and Delantero; any other code
            // leaves the position text empty.
            switch (posicionJugador)
            {
                case 0:
                    strPosicion = "Portero";
                    break;
                case 1:
                    strPosicion = "Defensa";
                    break;
                case 2:
                    strPosicion = "Mediocampista";
                    break;
                case 3:
                    strPosicion = "Delantero";
                    break;
            }

            tvPosicionJugador.setText(strPosicion);



            if (actividad.size()>0 && actividad != null) {
                // Setting the adapter again makes the list re-read actividad.
                list.setAdapter(m_adapter);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.player_details_dreamteam);
        closeButton = (ImageView)findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);
        imageLoader = new ImageLoader(getApplicationContext());
        // Without the idJugador extra the id defaults to 0 and is still requested.
        playerID = this.getIntent().getIntExtra("idJugador",0);
        actividad = new ArrayList<PlayerActivity>();
        this.m_adapter = new PlayerActivityAdapter(this, actividad);
        list=(ListView)findViewById(R.id.list);
        // The header reuses the row layout, so its column views line up with the data rows;
        // passing false makes it unselectable.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.player_activity_item, list,false);
        list.addHeaderView(header, null, false);

        list.setAdapter(m_adapter);



        // Setting the width to MATCH_PARENT lets this activity's window span the full screen
        // width.
        WindowManager.LayoutParams params=getWindow().getAttributes();

        params.width=WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);

        viewPlayerData = new Runnable() {

            public void run() {
                getData(playerID);
            }

        };

        // The request runs off the main thread, and all view changes come back through
        // runOnUiThread.
        Thread thread = new Thread(null, viewPlayerData, "MagentoBackground");
        thread.start();
    }

    public void getData(int playerID) {
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("model",Utils.getDeviceName());
            // Each request sends the device model, an empty username, the activity name
            // playeractivity and the player id as POST parameters.
            postDataParams.put("username","");
            postDataParams.put("activity","playeractivity");
            postDataParams.put("playerid",Integer.toString(playerID));
            JSONObject jo = jParser.makeHttpRequest(Utils.BASEURL +"app/apiMobile2.ashx", "POST", postDataParams);
            // Only a resultado of OK, in any letter case, counts as success.
            if (jo.get("resultado").toString().equalsIgnoreCase("OK")) {
                // These fields are written on the worker thread before the runnable is posted,
                // which lets returnRes read them afterwards.
                nombreJugador = jo.getString("nombre");
                equipoJugador = jo.getString("equipo");
                posicionJugador = jo.getInt("posicion");
                numeroJugador = jo.getInt("numero");
                nombreEquipo = jo.getString("nombreEquipo");
                jsonarray = jo.getJSONArray("actuaciones");

                // The rows are collected here and handed to m_adapter's list on the UI thread.
                ArrayList<PlayerActivity> filas = new ArrayList<PlayerActivity>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jo2 = jsonarray.getJSONObject(i);
                    // Each entry must hold all eleven keys; a missing key throws and ends in
                    // returnError.
                    filas.add(new PlayerActivity(jo2.getInt("jornada"), jo2.getString("rival"), jo2.getInt("min"), jo2.getInt("gs"), jo2.getInt("ast"), jo2.getInt("ama"), jo2.getInt("roj"), jo2.getInt("gc"), jo2.getInt("pf"), jo2.getInt("pa"), jo2.getDouble("pts")));
                }
                runOnUiThread(Utils.mostrar(actividad, filas, m_adapter, returnRes));
            } else {
                runOnUiThread(returnError);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            runOnUiThread(returnError);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_close) {
            this.finish();
        }
    }
}
