/*
 * Shows a paged ranking of users for a selectable contest, loading each page on a background
 * thread and applying the results on the UI thread. onCreate starts the first load with contest
 * -1. getData requests rankings.ashx and passes the rows, contest names and contest ids to the UI
 * thread, where returnRes rebuilds the list adapter and derives currentPage from the first row.
 * The contest spinner and the five paging buttons change the shared currentPage and concid fields
 * before calling getData again. Tapping a row shows a loaded interstitial ad first when one is
 * ready, then opens that user's team.
 */
package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends MyAppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener  {
    // Declare Variables
    JSONParser jParser = new JSONParser();
    /**
     * Reused by getData for both the result rows and the contest list, so after a load it holds
     * the last array read.
     */
    JSONArray jsonarray = null;
    String concurso = "";
    /**
     * Contest id sent on every reload after the first; getData overwrites it from the reply's
     * concursoId, and onItemSelected overwrites it from the chosen contest.
     */
    private int concid = 1;
    private MyProgressDialog m_ProgressDialog = null;
    private RankingAdapter m_adapter;
    ListView list = null;
    private String username = "";
    private ArrayList<RankingItem> m_items = null;
    /**
     * Kept in the same order as spinnerArray, since both are built from the reply's concursos
     * array; onItemSelected turns a spinner position into an id through this list.
     */
    private ArrayList<Concurso> concursos = null;
    private Button btnFirst;
    private Button btnPrev;
    private Button btnMe;
    private Button btnNext;
    private Button btnLast;
    /**
     * Zero-based page of 50 rows. -1 is the value sent on the first load and by btnMe, and
     * returnRes recomputes the page from the first row after each successful load.
     */
    private int currentPage = -1;
    private Spinner spinner1;
    List<String> spinnerArray =  new ArrayList<>();
    private String me;
    private Runnable viewRankingData;
    InterstitialAd mInterstitialAd;

    /**
     * Posted by the first load's thread after getData has posted its own runnable, so the UI
     * thread runs them in that order. The selection listener is attached before the adapter is
     * set.
     */
    private Runnable setSpinnerData = new Runnable() {
        @Override
        public void run() {

            addListenerOnSpinnerItemSelection();

// Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);

// Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

// attaching data adapter to spinner
            spinner1.setAdapter(dataAdapter);

        }
    };

    private Boolean adShown = false;

    /**
     * Builds a new adapter only when rows arrived, with the activity as context and me as the user
     * name; with no rows the previous adapter is kept. currentPage comes from integer division of
     * the first row's position, so a first position of 101 gives page 2.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            m_ProgressDialog.dismiss();
            if(m_items != null && m_items.size() > 0){
                m_adapter = new RankingAdapter(Dashboard.this,m_items,me);
                currentPage = m_items.get(0).getPosicion()/50;

            }
            list.setAdapter(m_adapter);
            m_adapter.notifyDataSetChanged();

        }
    };

    String teamToShow = "";

    /**
     * Set true only by onAdLoaded, and cleared on each reload in loadInterstitialAd and on a
     * failed load; onItemClick checks it before showing the ad.
     */
    private Boolean adReady = adShown;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setNavigation();

        loadAd(R.id.adView);

        SharedPreferences settings = AppFantasyFutbol.preferences;
        // The stored username is read only when the credentials flag is on, which is also the
        // default when the preference is missing; otherwise username stays empty.
        Boolean usarCredenciales = settings.getBoolean("ffsvcredentials", true);
        if(usarCredenciales){
            username = settings.getString("fantasyusername", "");
        }

        concursos = new ArrayList<>();
        m_items = new ArrayList<>();

        m_adapter = new RankingAdapter(getApplicationContext(),m_items,username);

        me = username;
        // Locate the ranking ListView
        list = (ListView) findViewById(R.id.lv_ranking);

// ListView Item Click Listener
        list.setOnItemClickListener(this);

        // The header is added as a non-selectable row at position 0, which is why onItemClick
        // subtracts one from the tapped position.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.ranking_item_header, list, false);
        list.addHeaderView(header, null, false);

        list.setAdapter(m_adapter);

        btnFirst = (Button) findViewById(R.id.btnFirst);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnMe = (Button) findViewById(R.id.btnMe);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnLast = (Button) findViewById(R.id.btnLast);

        spinner1 = (Spinner) findViewById(R.id.sp_concursos);

        btnFirst.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnMe.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnLast.setOnClickListener(this);

        // setSpinnerData is posted only after getData returns on this same thread, so the spinner
        // is built after the first reply has been handled.
        Runnable getRanking = new Runnable() {
            @Override
            public void run() {
                getData(username, -1);
                runOnUiThread(setSpinnerData);
            }
        };

        Thread thread =  new Thread(null, getRanking, "MagentoBackground");
        thread.start();
        // The dialog is shown after the thread starts; returnRes dismisses it, including on the
        // error path.
        m_ProgressDialog = MyProgressDialog.ctor(this);
        m_ProgressDialog.show();



    }

    protected void loadInterstitialAd(){
        // Each call builds a new interstitial and clears adReady, so a tap before onAdLoaded goes
        // straight to the profile.
        adReady = false;
        try{
            // Create the InterstitialAd and set it up.
            this.mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ads_interstitial));


            final AdRequest.Builder adR = new AdRequest.Builder();
            adR.addTestDevice(getString(R.string.test_device));


            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("ADS", "Failed to load");
                    adReady = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adReady = true;
                }

                @Override
                public void onAdClosed() {
                    // The profile opens only once the ad is closed, using the teamToShow set by
                    // onItemClick.
                    gotoProfile();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }
            });
            mInterstitialAd.loadAd(adR.build());

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs on a background thread. lConcurso -1 asks for the default contest. The lists change on
     * the UI thread, and only when the whole reply reads; a failure keeps them and says so.
     */
    private void getData(String sUser, long lConcurso) {
        try {
            JSONObject json;

            HashMap<String, String> args = new HashMap<>();
            args.put("model", Utils.getDeviceName());
            args.put("username", sUser);
            args.put("ranking", Long.toString(lConcurso));
            args.put("jornada", "-1");
            args.put("page", Integer.toString(currentPage));

            // Contests 4 and 6 send type 2; every other id, including -1, sends type 1.
            if(lConcurso == 4 || lConcurso == 6){
                args.put("type", "2");
            }else{
                args.put("type", "1");
            }
            args.put("me",sUser);

            Log.d("Concurso", Long.toString(lConcurso)+"|"+ sUser + "|"+ Integer.toString(currentPage)+"|");

            json = jParser.makeHttpRequest(Utils.BASEURL+"app/rankings.ashx", "GET", args);

            ArrayList<RankingItem> filas = new ArrayList<>();
            ArrayList<Concurso> leidos = new ArrayList<>();
            List<String> nombres = new ArrayList<>();
            // A missing key or a null reply throws into the catch below, which posts returnError
            // instead of handing over the parsed lists.
            jsonarray = json.getJSONArray("resultados");
            concurso = json.getString("concurso");
            // The reply's contest id replaces concid, so after a default load the paging buttons
            // ask for the contest the server chose.
            concid = json.getInt("concursoId");

                for(int i = 0; i < jsonarray.length(); i++){
                    JSONObject jObj = jsonarray.getJSONObject(i);
                    // The username fills both of RankingItem's name arguments.
                    filas.add(new RankingItem(jObj.getInt("posicion"), jObj.getString("username"),jObj.getString("username")
                            ,jObj.getInt("puntos"), jObj.getInt("movement"), jObj.getString("avatar")));
                }

            jsonarray = json.getJSONArray("concursos");
            for(int i = 0; i < jsonarray.length(); i++){
                    JSONObject jObj = jsonarray.getJSONObject(i);
                    nombres.add(jObj.getString("nombreConcurso"));
                leidos.add(new Concurso(jObj.getInt("idConcurso"), jObj.getString("nombreConcurso")));
                }
            // The three lists are handed over in one nested runnable with returnRes innermost. The
            // contest and name lists are passed with no adapter.
            runOnUiThread(Utils.mostrar(concursos, leidos, null, Utils.mostrar(spinnerArray, nombres, null,
                    Utils.mostrar(m_items, filas, m_adapter, returnRes))));
            return;

        }catch(Exception e){
            e.printStackTrace();
        }
        runOnUiThread(returnError);
    }

    /**
     * Shows the error, then runs returnRes, which dismisses the dialog and reattaches the current
     * adapter, so the last loaded page stays on screen.
     */
    private Runnable returnError = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), "Error descargando datos", Toast.LENGTH_SHORT).show();
            returnRes.run();
        }
    };

    /**
     * Replaces the spinner's adapter with three fixed labels, separate from the contest list
     * loaded by getData.
     */
    public void addItemsOnSpinner2() {

        spinner1 = (Spinner) findViewById(R.id.sp_concursos);
        List<String> list = new ArrayList<>();
        list.add("list 1");
        list.add("list 2");
        list.add("list 3");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(dataAdapter);
    }

    public void addListenerOnSpinnerItemSelection() {
        spinner1.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // A new contest starts again from page -1, and its id is looked up at the same position in
        // concursos. The spinner's first child, the shown selection, is then restyled in white at
        // size 15.
        currentPage = -1;
        concid = concursos.get(pos).getIdConcurso();
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        ((TextView) parent.getChildAt(0)).setTextSize(15);

        viewRankingData = new Runnable() {
            @Override
            public void run() {
                getData(username, concid);
            }
        };

        Thread thread =  new Thread(null, viewRankingData, "MagentoBackground");
        thread.start();
        // The previous dialog is dismissed before a new one replaces it in m_ProgressDialog, so
        // returnRes later dismisses the current one.
        m_ProgressDialog.dismiss();
        m_ProgressDialog = MyProgressDialog.ctor(this);
        m_ProgressDialog.show();


    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override


    public void onClick(final View v) {


//TODO Una función que maneja todos estos códigos fijos.
        Runnable clickbutton = new Runnable() {
            @Override
            public void run() {
                // currentPage changes on the background thread just before getData reads it: First
                // sets 0, Last 70, Me -1, Next up to 69, Prev down to 0. For example, from page 68
                // Next gives 69 and further presses stay at 69; from -1, Next gives 0.
                switch (v.getId()) {
                    case R.id.btnFirst:
                        currentPage = 0;
                        getData(username, concid);
                        break;
                    case R.id.btnLast:
                        currentPage = 70;
                        getData(username, concid);
                        break;
                    case R.id.btnMe:
                        currentPage = -1;
                        getData(username, concid);
                        break;
                    case R.id.btnNext:
                        if (currentPage < 69)
                            currentPage++;

                        getData(username, concid);
                        break;
                    case R.id.btnPrev:
                        if (currentPage > 0)
                            currentPage--;
                        getData(username, concid);
                        break;
                }
            }
        };
        Thread thread =  new Thread(null, clickbutton, "MagentoBackgound");
        thread.start();
        m_ProgressDialog.dismiss();
        m_ProgressDialog = MyProgressDialog.ctor(this);
        m_ProgressDialog.show();
    }



    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // Position 0 is the list header
        teamToShow = m_items.get(position-1).getUsuario();

        Log.d("ADS",teamToShow);

        // With an ad ready, the profile opens later from onAdClosed; without one it opens now.
        if(adReady) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
            }

        }else{
            gotoProfile();
        }
    }

    private void gotoProfile(){
        Intent intent = new Intent(this, ShowTeam.class);
        //Pasar parámetro a nueva ventana;
        intent.putExtra("teamtoshow", teamToShow);
        // CLEAR_TOP closes any activities above an existing ShowTeam in the task, and the zero
        // transition animations switch screens without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }






    @Override
    protected void onResume() {
        super.onResume();
        // A fresh interstitial is requested on every resume, including the return from ShowTeam.
        loadInterstitialAd();
    }
}
