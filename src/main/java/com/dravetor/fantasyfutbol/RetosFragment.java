/*
 * Runs one tab of the challenges screen, chosen by mode: 0 loads current challenges, 1
 * invitations, 2 earlier challenges and 3 the head-to-head history. onCreateView starts a
 * background thread for that mode's loader; each loader POSTs the device model, the stored token
 * and an activity name to app/apiMobile2.ashx, parses the reply into a new list and passes it with
 * the shared list, its adapter and returnRes to Utils.mostrar, whose result reaches the UI thread
 * through enUi. returnRes then attaches the right adapter and shows the empty text when no rows
 * came back. A tap on an invitation asks to accept it and reloads the invitations on success,
 * while a tap in modes 0, 2 or 3 opens ShowTeam for the rival.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetosFragment extends MyFragment implements AdapterView.OnItemClickListener{
    /**
     * Replaced in onCreateView and updateData; returnRes attaches whichever instance this field
     * holds when it runs.
     */
    RetosAdapter adapter;
    ListView list;
    private ArrayList<Reto> retos;
    /**
     * Used only in mode 3, where rows are HistorialReto rather than Reto.
     */
    private  HistoricoRetosAdapter adapterh;
    private  ArrayList<HistorialReto> retosh;
    TextView tvNodata;
    /**
     * Defaults to 0 and is overwritten from the arguments in onCreateView.
     */
    int mode=0;
    Runnable getRetosRunnable;
    Runnable getHistorialRunnable;
    Runnable getRetosAnterioresRunnable;
    Runnable getInvitacionesRunnable;
    /**
     * Filled from preferences only when ffsvcredentials is true, which is its default; otherwise
     * username and token stay null.
     */
    String username;
    String token;
    public ArrayList<Reto> getRetos() {
        return retos;
    }

    public void setRetos(ArrayList<Reto> retos) {
        this.retos = retos;
    }

    /**
     * Keeps the given list and a fresh adapter over it in the fields, so later loaders and
     * returnRes work on them.
     */
    public void updateData(ArrayList<Reto> retos){
        this.retos=retos;
        adapter = new RetosAdapter(getActivity(), retos);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * mode is also stored in the arguments, so an instance the system recreates from saved state
     * keeps its tab.
     */
    public static RetosFragment newInstance(int mode) {
        RetosFragment f = new RetosFragment();
        f.mode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.retos_fragment, null);
        list=(ListView)view.findViewById(R.id.list);
        tvNodata=(TextView)view.findViewById(R.id.tvNoData);
        // getArguments is non-null only when the fragment was built by newInstance, so creating it
        // any other way fails here.
        mode=getArguments().getInt("mode");
        SharedPreferences prefs = AppFantasyFutbol.preferences;
        if (prefs.getBoolean("ffsvcredentials", true)) {
            username = prefs.getString("fantasyusername", "");
            token = prefs.getString("fantasyToken", "");
        }

        // This first empty adapter is what the list shows until returnRes attaches the one built
        // below.
        retos = new ArrayList<Reto>();
        adapter = new RetosAdapter(getActivity(), retos);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        retosh = new ArrayList<HistorialReto>();
        // retos and adapter are rebuilt after the first adapter is attached; the loaders fill this
        // second list and returnRes attaches this second adapter.
        retos = new ArrayList<Reto>();
        adapter = new RetosAdapter(getActivity(), retos);
        adapterh = new HistoricoRetosAdapter(getActivity(), retosh);
        getHistorialRunnable = new Runnable() {

            @Override
            public void run() {
               getHistorial();
            }
        };
        getRetosRunnable = new Runnable() {

            @Override
            public void run() {
                getData();
            }
        };
        getRetosAnterioresRunnable = new Runnable() {

            @Override
            public void run() {
                getDataAnteriores();
            }
        };
        getInvitacionesRunnable = new Runnable() {

            @Override
            public void run() {
                getDataInvitaciones();
            }
        };

        // Each tab mode loads its own list
        Runnable run=null;
        // Keeps the current-challenges loader as the fallback for a mode outside 0 to 3.
        run=getRetosRunnable;
        switch(mode){
            case 0:run=getRetosRunnable;break;
            case 1:run=getInvitacionesRunnable;break;
            case 2:run=getRetosAnterioresRunnable;break;
            case 3:run=getHistorialRunnable;break;
        }
        // The request runs off the main thread; the loaders reach the views only through enUi.
        final Thread t = new Thread(run, "MagentoBackground");
        t.start();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, final long id) {
        if(mode==1){
            String title="Aceptar reto de "+retos.get(pos).getRetador();
            String message= retos.get(pos).getRetador()+" te ha hecho un reto en Fantasy Futbol, quien obtenga m\ufffds puntos la proxima jornada es el ganador \r\n \ufffdAceptas? ";
            // Read now into a final so the dialog's button uses this row's id even if retos is
            // replaced before the user answers.
            final int idReto=retos.get(pos).getId();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Runnable aceptarRetoRunnable = new Runnable() {
                        @Override
                        public void run() {
                            aceptarReto(idReto);
                        }
                    };
                    // Click handlers run on the UI thread, so the accept request gets its own
                    // thread.
                    final Thread t = new Thread(aceptarRetoRunnable);
                    t.start();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ;// Do nothing
                }
            });
            builder.show();
        }
        if(mode==3){
            Intent registroIntent = new Intent(getActivity(),
                    ShowTeam.class);
            // History rows live in retosh, so this branch must not index retos.
            registroIntent.putExtra("teamtoshow", retosh.get(pos).getRival());
            startActivity(registroIntent);
        }
        if(mode==2||mode==0){
            // Show the team of the opponent, not the current user's
            Intent registroIntent = new Intent(getActivity(),
                    ShowTeam.class);
            // Opens whichever side is not the user: with username "ana", retado "Ana" and retador
            // "luis", equalsIgnoreCase matches and luis's team opens; a null username never
            // matches, so the retado's team is shown.
            registroIntent.putExtra("teamtoshow",retos.get(pos).getRetado().equalsIgnoreCase(username)?retos.get(pos).getRetador():retos.get(pos).getRetado());
            startActivity(registroIntent);
        }
    }

    /**
     * Runs on the UI thread after a load; mode decides whether the history adapter or the
     * challenge adapter goes on the list.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            if(mode==3){
                if (retosh != null) {
                    list.setAdapter(adapterh);
                    tvNodata.setText("No hay retos disponibles");
                    // The empty text shows only for zero rows and is hidden otherwise, so a later
                    // load that finds rows clears it.
                    tvNodata.setVisibility(retosh.size() == 0?View.VISIBLE:View.GONE);
                    adapterh.notifyDataSetChanged();
                }

            }else{
                if (retos != null) {
                    list.setAdapter(adapter);
                    tvNodata.setText("No hay retos disponibles");
                    tvNodata.setVisibility(retos.size() == 0?View.VISIBLE:View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Posted after a successful accept; it shows a toast and then reloads the invitations on a new
     * thread.
     */
    private Runnable retoAceptado = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(getActivity(), "Has aceptado el reto",
                    Toast.LENGTH_SHORT).show();
            Thread t = new Thread(getInvitacionesRunnable);
            t.start();
        }
    };

    /**
     * Posted for any exception in a loader or in aceptarReto, including a reply without an
     * expected key; the list is left as it was.
     */
    private Runnable returnError = new Runnable() {

        @Override
        public void run() {
            Toast.makeText(getActivity(),
                    "Error conectando al servidor",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Mode 2 loader, sent as retospasados; its parsing matches getData and getDataInvitaciones.
     */
    private void getDataAnteriores() {
        try {
            JSONParser jParser = new JSONParser();
            JSONArray retosjson = new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Utils.getDeviceName());
            params.put("fantasytoken", token);
            params.put("activity", "retospasados");
            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL
                    + "app/apiMobile2.ashx", "POST", params);
            // A resultado other than OK posts nothing, so the list stays unchanged and no error is
            // shown; a missing resultado key throws and lands in the catch.
            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {

                retosjson = json.getJSONArray("retos");
                // Read once from the top of the reply and given to every row; estado is fixed at
                // 0.
                int jornada=json.getInt("jornada");
                // The rows are read into filas and replace retos on the UI thread, so a reload does
                // not append to them.
                ArrayList<Reto> filas = new ArrayList<Reto>();
                for(int i=0;i<retosjson.length();i++){
                    JSONObject jres=retosjson.getJSONObject(i);
                    filas.add(new Reto(jornada, jres.getInt("id"), jres.getString("retador"),jres.getString("retado"),jres.getString("avatarRetador"),jres.getString("avatarRetado"),jres.getInt("puntosRetador"), jres.getInt("puntosRetado"), 0));
                }
                // The adapter wraps the shared retos field, not filas, so Utils.mostrar receives
                // both.
                enUi(Utils.mostrar(retos, filas, adapter, returnRes));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enUi(returnError);
        }
    }


    /**
     * Mode 0 loader, sent as ultimosretos.
     */
    private void getData() {
        try {
            JSONParser jParser = new JSONParser();
            JSONArray retosjson = new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Utils.getDeviceName());
            params.put("fantasytoken", token);
            params.put("activity", "ultimosretos");
            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL
                    + "app/apiMobile2.ashx", "POST", params);
            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {

                retosjson = json.getJSONArray("retos");
                int jornada=json.getInt("jornada");
                ArrayList<Reto> filas = new ArrayList<Reto>();
                for(int i=0;i<retosjson.length();i++){
                    JSONObject jres=retosjson.getJSONObject(i);
                    filas.add(new Reto(jornada, jres.getInt("id"), jres.getString("retador"),jres.getString("retado"),jres.getString("avatarRetador"),jres.getString("avatarRetado"),jres.getInt("puntosRetador"), jres.getInt("puntosRetado"), 0));
                }
                enUi(Utils.mostrar(retos, filas, adapter, returnRes));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enUi(returnError);
        }
    }

    /**
     * Mode 1 loader, sent as invitacionesretos; retoAceptado runs it again after an accept.
     */
    private void getDataInvitaciones() {
        try {
            JSONParser jParser = new JSONParser();
            JSONArray retosjson = new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Utils.getDeviceName());
            params.put("fantasytoken", token);
            params.put("activity", "invitacionesretos");
            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL
                    + "app/apiMobile2.ashx", "POST", params);
            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {
                retosjson = json.getJSONArray("retos");
                int jornada=json.getInt("jornada");
                ArrayList<Reto> filas = new ArrayList<Reto>();
                for(int i=0;i<retosjson.length();i++){
                    JSONObject jres=retosjson.getJSONObject(i);
                    filas.add(new Reto(jornada, jres.getInt("id"), jres.getString("retador"),jres.getString("retado"),jres.getString("avatarRetador"),jres.getString("avatarRetado"),jres.getInt("puntosRetador"), jres.getInt("puntosRetado"), 0));
                }
                enUi(Utils.mostrar(retos, filas, adapter, returnRes));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enUi(returnError);
        }
    }

    /**
     * Mode 3 loader, sent as historialretos; it reads the historial array, takes no round number
     * and works on retosh and adapterh.
     */
    private void getHistorial() {
        try {
            JSONParser jParser = new JSONParser();
            JSONArray retosjson = new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Utils.getDeviceName());
            params.put("fantasytoken", token);
            params.put("activity", "historialretos");
            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL
                    + "app/apiMobile2.ashx", "POST", params);
            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {

                retosjson = json.getJSONArray("historial");
                ArrayList<HistorialReto> filas = new ArrayList<HistorialReto>();

                for (int i = 0; i < retosjson.length(); i++) {
                    JSONObject c = retosjson.getJSONObject(i);

                    // Each entry needs all eight keys; a missing one throws, so the whole reply is
                    // dropped and the error toast shows.
                    filas.add(new HistorialReto(c.getString("rival"),c.getString("avatar"),c.getString("nombreEquipo"),c.getInt("pg"),c.getInt("pe"),c.getInt("pp"),c.getInt("pf"),c.getInt("pc")));
                }
                enUi(Utils.mostrar(retosh, filas, adapterh, returnRes));
            }
        } catch (Exception e) {
            e.printStackTrace();
            enUi(returnError);
        }
    }

    /**
     * Sends aceptarreto with the challenge id as idreto; it runs on the thread started from the
     * dialog's Si button.
     */
    private void aceptarReto(int idReto){
        try {
            JSONParser jParser = new JSONParser();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Utils.getDeviceName());
            params.put("fantasytoken", token);
            params.put("activity", "aceptarreto");
            params.put("idreto",Integer.toString(idReto));

            JSONObject json = jParser.makeHttpRequest(Utils.BASEURL
                    + "app/apiMobile2.ashx", "POST", params);

            if (json.get("resultado").toString().equalsIgnoreCase("OK")) {
                // An empty list goes to Utils.mostrar with retoAceptado as the follow-up, which
                // then reloads the invitations.
                enUi(Utils.mostrar(retos, new ArrayList<Reto>(), adapter, retoAceptado));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            enUi(returnError);
        }
    }

    /**
     * Posts r to the UI thread while the fragment still has its activity. Once the user has left
     * the screen, the result is dropped.
     */
    private void enUi(Runnable r) {
        Activity a = getActivity();
        // Reading getActivity once keeps the null check and the post on the same reference.
        if (a != null) a.runOnUiThread(r);
    }
}
