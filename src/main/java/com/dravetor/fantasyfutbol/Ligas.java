/*
 * Shows the signed-in user's leagues in a list. onCreate reads stored credentials and wires an
 * adapter over a shared items list. It then starts a background thread that POSTs a "getmyleagues"
 * request and parses the leagues, and shows a progress dialog. The thread reports back through one
 * of three Runnables posted to the UI thread, each of which closes the dialog. Tapping a row opens
 * the league detail screen with that league's id and name.
 */
package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ligas extends MyAppCompatActivity implements
		AdapterView.OnItemClickListener {

	SharedPreferences settings;
	private String username;
	private String token;
	MyProgressDialog m_ProgressDialog;
	ListView list;
	LinearLayout header;
	private LigasAdapter adapter;
	private ArrayList<Liga> items;
	// Creating JSON Parser object
	private JSONParser jsonParser = new JSONParser();
	private JSONArray jsonarray;

	Runnable returnRes = new Runnable() {

		@Override
		public void run() {

			// Refreshes the list only when items holds leagues; the dialog is closed in every
			// case.
			if (items != null && items.size() > 0) {
				adapter.notifyDataSetChanged();
				list.setAdapter(adapter);
			}
			m_ProgressDialog.dismiss();
		}
	};
	Runnable returnError = new Runnable() {

		@Override
		public void run() {
			m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error descargando informacion", Toast.LENGTH_SHORT).show();
		}
	};


	Runnable returnNoData = new Runnable() {

		@Override
		public void run() {
			m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "No hay usuarios en la liga", Toast.LENGTH_SHORT).show();
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ligas);

		setNavigation();
		loadAd(R.id.adView);
		items = new ArrayList<Liga>();
		settings = AppFantasyFutbol.preferences;
		// Credentials are read only when the flag is true or unset; otherwise username and token
		// stay null.
		if (settings.getBoolean("ffsvcredentials", true)) {
			username=settings.getString("fantasyusername", "");
			token=settings.getString("fantasyToken", "");
		}
		// The adapter holds the same items list, so changes to items show up after
		// notifyDataSetChanged.
		adapter = new LigasAdapter(getApplicationContext(), items, username);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		header = (LinearLayout) findViewById(R.id.view2);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.liga_header, header, true);
		TextView tvNombre = (TextView) view.findViewById(R.id.tvNombre);
		tvNombre.setText("Liga");

		Runnable r = new Runnable() {

			@Override
			public void run() {
				getData();
			}
		};

		// Network I/O runs off the UI thread, so results must come back through runOnUiThread.
		Thread thread = new Thread(r, "MagentoBackground");
		thread.start();

		// Created right after the thread starts; the Runnables run on the UI thread only after
		// onCreate returns, so this field is set by the time they dismiss it.
		m_ProgressDialog = MyProgressDialog.ctor(this);
		m_ProgressDialog.show();

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
			Intent intent = new Intent(this, Configuracion.class);
			startActivity(intent);
            return true;
        }
        if (id == R.id.action_manage_leagues) {
            Intent intent = new Intent(this, GestionLigas.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ligas, menu);
		return true;
	}

	private void getData() {
		JSONObject json;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model", Utils.getDeviceName());
	    	params.put("username", username);
	    	params.put("fantasytoken", token);
	    	params.put("activity", "getmyleagues");
	    	// Any failure here or during parsing, including a missing "resultado" key, lands in
	    	// the catch and shows the error toast.
	    	json =jsonParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
	    	// The leagues are read into filas here and put in items on the UI thread.
	    	ArrayList<Liga> filas = new ArrayList<Liga>();
			if (json.getString("resultado").equalsIgnoreCase("OK")) {

				// Getting Array of leagues
				jsonarray = json.getJSONArray("resultados");
				// An OK reply with an empty array gets the no-users message instead of the error
				// toast.
				if (jsonarray.length() > 0) {
					// looping through all leagues
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject m = jsonarray.getJSONObject(i);

						// Each league keeps its id, name, position and movement; the two other
						// text fields are left empty.
						filas.add(new Liga(m.getInt("idliga"), m
								.getString("leaguename"), "", "", m.getInt("posicion"), m.getInt("movement")));

					}
					runOnUiThread(Utils.mostrar(items, filas, adapter, returnRes));
				}
				else
					runOnUiThread(returnNoData);
			}
			else
			{
				runOnUiThread(returnError);
			}
		} catch (Exception e) {
			runOnUiThread(returnError);
		}


	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(),
				DetalleLiga.class);
		// The clicked position indexes items directly, so items must match what the adapter shows.
		intent.putExtra("leagueid",items.get(position).getId());
		intent.putExtra("leaguename",items.get(position).getNombre());
		startActivity(intent);

	}

}
