/*
 * Lets the user search other players by name and open a found player's team. A button click starts
 * a worker thread that posts the typed text, with the stored username and token, to the mobile
 * API. It parses the returned rows into ranking items and passes them, with items, the adapter and
 * returnRes, to Utils.mostrar for the UI thread. items is shared by the list adapter and the click
 * handler, so it is changed only through that UI-thread step.
 */
package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuscaUsuarios extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

	//Otros objetos de la app
	SharedPreferences settings;

	//Objetos de UI
	Button btnBuscar;
	EditText etBuscar;
	ListView list;
	RankingAdapter adapter;
	ArrayList<RankingItem> items;

	//Variables de proceso
	Runnable buscarUsuarios=null;
	String username="",token="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_busca_usuarios);
		setNavigation();

		btnBuscar=(Button) this.findViewById(R.id.btnBuscar);
		etBuscar=(EditText) this.findViewById(R.id.etBuscar);
		list=(ListView)this.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		//Variables del objeto listview
		items=new ArrayList<RankingItem>();
		adapter=new RankingAdapter(getApplicationContext(), items,"00000nouserprovided0000");
		list.setAdapter(adapter);

		//Guardando las credenciales de usuario logueado
		Boolean userFFSVNavigation = AppFantasyFutbol.preferences.getBoolean("ffsvcredentials", true);
		// The flag defaults to true, so credentials are read unless it was stored as false. With
		// nothing stored, both fall back to empty strings, which are still sent with each search.
		if(userFFSVNavigation){
			username=AppFantasyFutbol.preferences.getString("fantasyusername", "");
			token=AppFantasyFutbol.preferences.getString("fantasyToken", "");
		}

		btnBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new Runnable is made on each click, and the search text is read inside it on
				// the worker thread. Each click starts its own thread, so quick repeat clicks run
				// several searches at once.
				buscarUsuarios = new Runnable(){
					public void run() {
						String who=etBuscar.getText().toString();
						getData(who);
					}
				};
				Thread thread =  new Thread(buscarUsuarios,
				"MagentoBackground");
				thread.start();
			}
		});
	}

	/**
	 * Runs off the UI thread because the HTTP call blocks. Any exception, such as a missing JSON
	 * field or a null response, goes to returnError.
	 */
	private void getData(String who){
		try{
			JSONObject json_object;
			HashMap<String, String> data_to_send = new HashMap<String, String>();

			data_to_send.put("model", Utils.getDeviceName());
			data_to_send.put("username", username);
			data_to_send.put("fantasytoken", token);
			data_to_send.put("activity", "findusers");
			data_to_send.put("who",who);

			JSONParser jParser=new JSONParser();

			json_object=jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", data_to_send);

			// The comparison ignores case, so "ok" also counts as success; any other value goes to
			// returnError.
			if(json_object.getString("resultado").equalsIgnoreCase("OK")){
				// Old results are dropped only on success, so a failed search leaves the previous
				// list in place. The rows are read here and put in items on the UI thread.
				ArrayList<RankingItem> filas=new ArrayList<RankingItem>();
				JSONArray datos_usuarios=json_object.getJSONArray("resultados");
				for(int i=0;i<datos_usuarios.length();i++){
					JSONObject objeto=datos_usuarios.getJSONObject(i);
					// The username fills two of the item's constructor arguments.
					filas.add(new RankingItem(objeto.getInt("posicion"),objeto.getString("username"),objeto.getString("username"),objeto.getInt("puntos"),objeto.getInt("movement"),objeto.getString("avatar")));
				}
				runOnUiThread(Utils.mostrar(items, filas, adapter, returnRes));
			}else{
				runOnUiThread(returnError);
			}
		}catch(Exception e){
			runOnUiThread(returnError);
		}
	}

	private Runnable returnRes = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Empty, so a failed search leaves the list on screen as it was.
	 */
	private Runnable returnError = new Runnable() {
		public void run() {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			Intent i=new Intent(getApplicationContext(),ShowTeam.class);
			// index goes straight into items, so items must match the rows the adapter shows.
			i.putExtra("teamtoshow",items.get(index).getUsuario());
			// CLEAR_TOP reuses a ShowTeam already in the back stack and closes the activities
			// above it. The zero transition then turns off the switch animation.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(0,0);
	}
}
