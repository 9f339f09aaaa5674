/*
 * Shows the paged ranking of one league whose id and name come from the launching Intent. onCreate
 * and each paging button run getData on a background thread. getData posts the league detail
 * request with the stored username and token, then hands the parsed rows to the UI thread with
 * returnRes, returnNoData or returnError as the follow-up step. Pages are one-based here, and a
 * non-empty reply sets currentPage from the first row's position. Tapping a row opens that user's
 * team.
 */
package com.dravetor.fantasyfutbol;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetalleLiga extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays 0 when the Intent has no leagueid extra.
     */
    private int leagueId = 0;
    private String leagueName = "";
    private TextView tvNombreLiga;

    private SharedPreferences settings;
    private String token;
    private String username;

    //Jsons
    private JSONParser jParser = new JSONParser();
    private JSONArray jsonarray;

    private LinearLayout llHeader;
    private Button btnFirst;
    private Button btnPrev;
    private Button btnMe;
    private Button btnNext;
    private Button btnLast;
    /**
     * 1 is the first page. -1 is sent on the first load and by btnMe, and -2 by btnLast. getData
     * replaces the value with a one-based page after any non-empty OK reply.
     */
    private int currentPage = -1;
    ListView list;
    RankingAdapter adapter;
    private ArrayList<RankingItem> items;
    private ProgressDialog m_ProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_liga);

        loadAd(R.id.adView);

        tvNombreLiga = (TextView) findViewById(R.id.tvNombreLiga);
        Intent in = getIntent();
        leagueId = in.getIntExtra("leagueid", 0);

        leagueName = in.getStringExtra("leaguename");

        ReportarEvento("Liga: "+leagueName);

        tvNombreLiga.setText(leagueName);

        settings = AppFantasyFutbol.preferences;
        // With the flag off, username and token stay null and are sent that way in the request.
        Boolean usarCredenciales = settings.getBoolean("ffsvcredentials", true);
        if(usarCredenciales){
            username = settings.getString("fantasyusername", "");
            token = settings.getString("fantasyToken", "");

        }

        llHeader = (LinearLayout) findViewById(R.id.ll_header);
        btnFirst = (Button) findViewById(R.id.btnFirst);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnMe = (Button) findViewById(R.id.btnMe);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnLast = (Button) findViewById(R.id.btnLast);

        btnFirst.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnMe.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnLast.setOnClickListener(this);


        list = (ListView)findViewById(R.id.list);
        items = new ArrayList<>();
// ListView Item Click Listener
        list.setOnItemClickListener(this);
        adapter = new RankingAdapter(this.getApplicationContext(), items, username);
        list.setAdapter(adapter);


        getLeagueData = new Runnable(){
            @Override
            public void run() {
                getData();
            }
        };
        Thread thread =  new Thread(null, getLeagueData, "MagentoBackground");
        thread.start();
        // The dialog is created after the thread starts; returnRes, returnNoData and returnError
        // each dismiss it.
        m_ProgressDialog = ProgressDialog.show(this, "Por favor espere...", "Descargando informaci\ufffdn...", true);


    }



    /**
     * Runs when the reply is OK but holds no rows. It dismisses the dialog and shows a message,
     * and leaves the header visibility as it was.
     */
    Runnable returnNoData = new Runnable() {
        @Override
        public void run() {
            m_ProgressDialog.dismiss();
            Toast toast = Toast.makeText(getApplicationContext(),
                    "No hay usuarios en la liga", Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    Runnable returnError = new Runnable() {
        @Override
        public void run() {
            Toast toast = Toast.makeText(getApplicationContext(),"Error descargando datos", Toast.LENGTH_SHORT);
            toast.show();
            m_ProgressDialog.dismiss();
        }
    };

    private Runnable getLeagueData;

    private void getData() {
        // The rows are read into filas here and put in items on the UI thread, so any failure
        // leaves an empty list.
        ArrayList<RankingItem> filas = new ArrayList<>();
        try {

            HashMap<String, String> args = new HashMap<>();
            args.put("model", Utils.getDeviceName());
            args.put("username", username);
            args.put("fantasytoken", token);
            args.put("leagueid", Integer.toString(leagueId));
            args.put("activity", "leaguedetail");
            args.put("pagina",Integer.toString(currentPage));

            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx","POST",args);

            String Result = json.getString("resultado");
            // Any result other than OK, in any letter case, is treated as an error with an empty
            // row list.
            if(!Result.equalsIgnoreCase("OK")){
                runOnUiThread(Utils.mostrar(items, filas, adapter, returnError));
            }else{
                jsonarray = json.getJSONArray("resultados");
                if(jsonarray.length()>0){
                    int pos = jsonarray.getJSONObject(0).getInt("posicion");
                    // The page is derived from the first row's position: position 120 gives
                    // floor(2.4) + 1 = 3, and position 1 gives 1.
                    currentPage = (int) Math.floor(pos/50.0) + 1;
                    for(int i = 0; i < jsonarray.length(); i++){

                        JSONObject jObj = jsonarray.getJSONObject(i);
                        filas.add(new RankingItem(jObj.getInt("posicion"), jObj.getString("username"),jObj.getString("username"),
                                jObj.getInt("puntos"),jObj.getInt("movement"),jObj.getString("avatar")));

                    }
                    runOnUiThread(Utils.mostrar(items, filas, adapter, returnRes));
                }else{
                    runOnUiThread(Utils.mostrar(items, filas, adapter, returnNoData));
                }


            }


        } catch (Exception e) {

            e.printStackTrace();
            // A failed request or a missing key also ends with an empty row list and the error
            // message.
            runOnUiThread(Utils.mostrar(items, new ArrayList<RankingItem>(), adapter, returnError));
        }
    }

    Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            // Refreshes and reattaches the adapter whether or not rows arrived, and adds a message
            // when the list is empty.
            m_ProgressDialog.dismiss();
            //Switch layout visibilities
            if (items != null && items.size() > 0) {

                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);
            } else if (items != null && items.size() == 0) {
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);

                Toast toast = Toast.makeText(getApplicationContext(),
                        "No hay m\ufffds datos", Toast.LENGTH_SHORT);
                toast.show();
            }
            // The header is hidden only when page 1 holds fewer than 50 rows, so a league that
            // fits on one page shows no paging bar.
            if (items.size() < 50 && items != null && currentPage == 1)
                llHeader.setVisibility(LinearLayout.GONE);
            else
                llHeader.setVisibility(LinearLayout.VISIBLE);


        }
    };


    @Override
    public void onClick(View view) {
        // Sets the page the next request sends: First 1, Last -2, Me -1, Prev down to 1, Next one
        // higher, except that Next after an empty page falls back to -1. For example, from page 3
        // Prev gives 2; from page 1 it stays at 1.
        switch(view.getId()){
            case R.id.btnFirst:
                currentPage = 1;
                break;
            case R.id.btnLast:
                currentPage = -2;
                break;
            case R.id.btnMe:
                currentPage = -1;
                break;
            case R.id.btnNext:
                currentPage++;
                if(items.size()==0) currentPage = -1;
                break;
            case R.id.btnPrev:
                if(currentPage>1)
                    currentPage--;
                break;
        }

        // Every button reruns the same getLeagueData runnable on a new thread, with currentPage
        // already updated above.
        Thread thread =  new Thread(null, getLeagueData, "MagentoBackgound");
        thread.start();
        m_ProgressDialog = ProgressDialog.show(this, "Por favor espere...", "Descargando informaci\ufffdn...", true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getApplicationContext(), ShowTeam.class);
        // This list has no header view, so the tap position indexes items directly.
        i.putExtra("teamtoshow",items.get(position).getUsuario());
        startActivity(i);

    }

    /**
     * Empty override, so the league event reported in onCreate has no effect in this activity.
     */
    @Override
    protected void ReportarEvento(String Detalle) {

    }
}
