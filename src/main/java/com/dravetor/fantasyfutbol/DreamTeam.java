/*
 * Shows the user's dream team for a chosen round on a pitch drawn for their favourite team.
 * onCreate reads the stored token, sets up the round spinner and starts two background threads:
 * one only posts UpdateBackground to paint the pitch, the other runs getData. getData posts to the
 * mobile API, fills the shared jugadores and jornadas lists and then hands off to returnRes or
 * returnError on the UI thread, which lay out the player views and rebuild the spinner. Picking a
 * spinner entry stores its index in jornada and reruns the same fetch; the retry button reruns it
 * without changing the index.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DreamTeam  extends MyAppCompatActivity implements AdapterView.OnItemSelectedListener {


    /**
     * Players returned by the server; each one is also the view placed on the pitch, and returnRes
     * only draws them when there are exactly 11.
     */
    private ArrayList<JugadorMyTeam> jugadores = null;
    /**
     * Rounds offered by the server, whose names fill the spinner after the leading Torneo entry.
     */
    private ArrayList<Jornada> jornadas = null;

    // Para las imagenes provenientes de internet
    private ImageLoader imageLoader = null;

    private Drawable drw;
    private DisplayMetrics dm;
    private LinearLayout cancha;
    private LinearLayout llError;
    private SharedPreferences settings;
    /**
     * eqfav selects the pitch drawing in UpdateBackground and starts empty, so CanchaEq receives a
     * string even when no credentials are read.
     */
    private String token, username, eqfav="";
    /**
     * Fetch task shared by the initial load, the retry button and spinner changes; each run starts
     * on a new thread.
     */
    private Runnable viewDreamTeamPlayers;

    private Spinner spJornadas;
    private List<String> spinnerArray;
    ArrayAdapter<String> adapter;

    // Dialogo de progreso mientras se cargan los datos de jugadores
    private MyProgressDialog m_ProgressDialog = null;

    private JSONParser jParser = new JSONParser();
    private JSONArray jsonarray = null;
    /**
     * Spinner position sent as the jornada parameter; 0 is the Torneo entry and position 1 is the
     * first server round.
     */
    private int jornada = 0;
    /**
     * Lets onItemSelected ignore its first call, which Spinner makes on its initial selection, so
     * the load already started in onCreate is not repeated.
     */
    Boolean hasRun = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dream_team);

        setNavigation();
        loadAd(R.id.adView);

        settings = AppFantasyFutbol.preferences;

        imageLoader=new ImageLoader(DreamTeam.this);

        // The player list is only created when this flag (default true) is set; returnRes checks
        // it for null.
        if(settings.getBoolean("ffsvcredentials", true)) {
            username = settings.getString("fantasyusername", "");
            token = settings.getString("fantasyToken", "");
            eqfav = settings.getString("eqfav", "");
            jugadores = new ArrayList<JugadorMyTeam>();

        }

        llError = (LinearLayout)findViewById(R.id.ll_error);

        jornadas = new ArrayList<Jornada>();

        spJornadas = (Spinner) findViewById(R.id.spJornadas);
        spinnerArray =  new ArrayList<String>();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spJornadas.setAdapter(adapter);

        Button btnRetry = (Button)findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // viewDreamTeamPlayers is assigned later in onCreate, before the user can tap,
                    // so the retry reruns the same fetch with the current jornada.
                    Thread t = new Thread(null, viewDreamTeamPlayers, "MagentoBackground");
                    t.start();
                    m_ProgressDialog = MyProgressDialog.ctor(DreamTeam.this);
                    m_ProgressDialog.show();
            }
        });

        cancha = (LinearLayout) findViewById(R.id.cancha);

        Runnable runUpdate = new Runnable() {
            @Override
            public void run() {
                // The thread only hands UpdateBackground back to the UI thread, since views can
                // only be changed there.
                runOnUiThread(UpdateBackground);
            }
        };

        Thread t = new Thread(null, runUpdate, "MagentoBackground");
        t.start();


        // Screen metrics are filled before the fetch thread starts because getData passes dm into
        // each player view.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // busca y muestra jornadas cargadas en el servidor.
        viewDreamTeamPlayers= new Runnable(){
            public void run() {
                getData(username, token);
            }
        };

        Thread thread =  new Thread(null, viewDreamTeamPlayers, "MagentoBackground");
        thread.start();
        // The dialog is dismissed by returnRes or returnError once getData finishes.
        m_ProgressDialog = MyProgressDialog.ctor(DreamTeam.this);
        m_ProgressDialog.show();

        spJornadas.setOnItemSelectedListener(this);

    }

    // Crea imagen a partir de una url
    private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        // Reads the URL content through fetch and decodes it into a Drawable; a malformed URL or
        // I/O failure is logged and yields null.
        try {
            InputStream is = (InputStream) this.fetch(url);
            Drawable d = Drawable.createFromStream(is, saveFilename);
            return d;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns whatever URL.getContent produces; ImageOperations casts it to an InputStream, so it
     * expects stream content.
     */
    public Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }

    private void getData (String username, String token){
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            // Both lists are emptied first so a failed or non-OK reply leaves nothing stale for
            // returnRes.
            jugadores.clear();
            jornadas.clear();

            map.put("model", Utils.getDeviceName());
            map.put("fantasytoken", token);
            map.put("activity", "dreamteam");
            // For example, choosing spinner position 3 sends jornada=3.
            map.put("jornada", Integer.toString(jornada));

            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx","POST", map);

            // A reply whose resultado is not OK skips parsing but still reaches returnRes, which
            // finds no 11 players and shows the error panel; only exceptions, such as a missing
            // key, go to returnError.
            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {


            jsonarray=json.getJSONArray("jugadores");

            jugadores.clear();

            for(int i =0; i < jsonarray.length(); i++) {

                JSONObject rec=jsonarray.getJSONObject(i);
                // Every field comes from the record except the fixed trailing arguments; this
                // activity and dm are passed so the player builds its own view.
                jugadores.add(new JugadorMyTeam(rec.getInt("idjugador"),
                        rec.getString("nombre"),
                        rec.getString("apellido"),
                        rec.getInt("posicion"),
                        rec.getString("sobrenombre"),
                        rec.getDouble("precio"),
                        rec.getDouble("puntos"),
                        rec.getInt("numero"),
                        rec.getString("equipo"),
                        rec.getInt("estado"),
                        "",
                        this,
                        rec.getString("path"),
                        dm,
                        false,
                        true,
                        0
                        ));

            }
            // ahora llena el spinner
            jsonarray=json.getJSONArray("jornadas");

            // Rounds keep the server's order, which becomes their spinner order after Torneo.
            for(int i =0; i < jsonarray.length(); i++) {
                JSONObject rec=jsonarray.getJSONObject(i);
                jornadas.add(new Jornada(rec.getInt("id"), rec.getString("nombre")));
            }

            }

        runOnUiThread(returnRes);

        } catch(Exception e) {
            e.printStackTrace();
            runOnUiThread(returnError);
        }

    }

    private Runnable UpdateBackground = new Runnable() {
        @Override
        public void run() {
            CanchaEq ce;

            ce = new CanchaEq(DreamTeam.this, dm,eqfav);

            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                cancha.setBackgroundDrawable(ce);
            } else {
                cancha.setBackground(ce);
            }
        }
    };


    private Runnable returnError = new Runnable() {

        @Override
        public void run() {
            m_ProgressDialog.dismiss();
            llError.setVisibility(View.VISIBLE);
            Toast.makeText(DreamTeam.this, "Error obteniendo datos", Toast.LENGTH_SHORT).show();
        }
    };

    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            try {
                // Any count other than 11, including an empty list after a non-OK reply, leaves
                // the pitch rows untouched and shows the error panel instead.
                if (jugadores != null && jugadores.size() == 11) {

                    LinearLayout llPorteros = (LinearLayout) findViewById(R.id.ll_porteros);
                    LinearLayout llDefensas = (LinearLayout) findViewById(R.id.ll_defensas);
                    LinearLayout llVolantes = (LinearLayout) findViewById(R.id.ll_volantes);
                    LinearLayout llDelanteros = (LinearLayout) findViewById(R.id.ll_delanteros);



                    // Rows are cleared before adding so a reload for another round does not stack
                    // players on top of the previous ones.
                    llPorteros.removeAllViews();
                    llDefensas.removeAllViews();
                    llVolantes.removeAllViews();
                    llDelanteros.removeAllViews();

                    for (final Jugador j : jugadores) {

                        TextView tvNumero = (TextView) j.findViewById(R.id.tv_numero);
                        TextView tvNombre = (TextView) j.findViewById(R.id.tv_nombre);
                        TextView tvPuntos = (TextView) j.findViewById(R.id.tv_pts);

                        tvNumero.setText(Integer.toString(j.getNumero()));
                        tvNombre.setText(j.getNombre());
                        tvPuntos.setText(Double.toString(j.getPuntos()));

                        j.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The clicked view is the player itself, so its id goes straight
                                // into the detail screen intent.
                                JugadorMyTeam jm = (JugadorMyTeam) view;
                                try {
                                    Intent intent = new Intent(DreamTeam.this, PlayerDetailsDialog.class);
                                    intent.putExtra("idJugador", jm.getIdJugador());
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                        // 0 portero, 1 defensa, 2 volante, 3 delantero
                        switch (j.getPosicion()) {
                            case 0:
                                llPorteros.addView(j);
                                break;
                            case 1:
                                llDefensas.addView(j);
                                break;
                            case 2:
                                llVolantes.addView(j);
                                break;
                            case 3:
                                llDelanteros.addView(j);
                                break;
                            // Positions outside 0 to 3 are not placed on the pitch.
                            default:
                                break;
                        }


                    }

                    llError.setVisibility(View.GONE);

                } else {
                    llError.setVisibility(View.VISIBLE);
                }

                // The spinner is rebuilt on every result, so after a non-OK reply it holds only
                // Torneo.
                spinnerArray.clear();
                spinnerArray.add("Torneo");
                for(int i=0; i<jornadas.size();i++) {
                    spinnerArray.add(jornadas.get(i).getNombre());
                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                llError.setVisibility(View.VISIBLE);
            }

            // Dismissed after the try so the dialog closes even when building the views throws.
            m_ProgressDialog.dismiss();
        }
    };


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the position is stored, not a Jornada id; it is sent unchanged on the next fetch.
        jornada=i;
        if(hasRun) {
            Thread thread = new Thread(null, viewDreamTeamPlayers, "MagentoBackground");
            thread.start();
            m_ProgressDialog = MyProgressDialog.ctor(this);
            m_ProgressDialog.show();
        }
        hasRun=true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
