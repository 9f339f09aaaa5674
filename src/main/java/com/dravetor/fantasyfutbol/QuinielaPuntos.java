/*
 * Shows the scored results of the user's predictions. onCreate reads the stored credentials, binds
 * ResultadosQuinielaAdapter to the empty items list, starts getData on a background thread and
 * shows a progress dialog. getData posts a getQuinielaResults request, turns each "partidos" entry
 * into a ResultadoPronostico holding goals, the joker flag and points, and runs Utils.mostrar with
 * returnRes on the UI thread. returnRes, returnNoData and returnError each dismiss
 * m_ProgressDialog.
 */
package com.dravetor.fantasyfutbol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuinielaPuntos extends MyAppCompatActivity {
	
	private ResultadosQuinielaAdapter adapter = null;
	private JSONParser jParser = new JSONParser();
	
	private ListView list;
	private SharedPreferences settings;
	private String username;
	private String token;

	private ArrayList<ResultadoPronostico> items;
	private Runnable getDataRunnable = null;
	private JSONArray jsonarray;
	
	private MyProgressDialog m_ProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiniela_puntos);
		setNavigation();
		
		loadAd(R.id.adView);
		
		settings =  AppFantasyFutbol.preferences;
		
		// With no stored flag the default is true and the credentials are read; if the flag is
		// false, username and token stay null.
		if (settings.getBoolean("ffsvcredentials",true)) {
			username = settings.getString("fantasyusername", "");
			token = settings.getString("fantasyToken", "");		
		}		
		
		list = (ListView) findViewById(R.id.list);
		
		items = new ArrayList<ResultadoPronostico>();
		adapter = new ResultadosQuinielaAdapter(QuinielaPuntos.this, items);
		list.setAdapter(adapter);
		
		getDataRunnable = new Runnable(){
			    public void run() {
			    	getData();
			    }};
			    
		Thread thread =  new Thread(null, getDataRunnable, "MagentoBackground");
		thread.start();
		
		m_ProgressDialog = MyProgressDialog.ctor(QuinielaPuntos.this);
		m_ProgressDialog.show();
	}
	
	private void getData(){
		
		try {
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model",Utils.getDeviceName());
			params.put("activity","getQuinielaResults");
			params.put("username",username);
			params.put("fantasytoken",token);
			
			JSONObject json = jParser.makeHttpRequest(Utils.BASEURL+"app/apiMobile2.ashx", "POST", params);
			
			if (json.get("resultado").toString().equalsIgnoreCase("OK")) {	
				
				jsonarray = json.getJSONArray("partidos");
				// Read into filas and put in items on the UI thread, so that a reload does not
				// duplicate rows.
				ArrayList<ResultadoPronostico> filas = new ArrayList<ResultadoPronostico>();
				JSONObject e ;
				for(int i = 0; i < jsonarray.length(); i++){
					
					e = jsonarray.getJSONObject(i);			
			    	// A missing or mistyped key in any entry throws, so one bad entry discards the
			    	// whole response and shows the error toast.
			    	filas.add( new ResultadoPronostico(
					    	  e.getInt("idpartido"),
					    	  e.getString("local"),
					    	  e.getString("visitante"),
					    	  e.getInt("goleslocal"),
					    	  e.getInt("golesvisitante"),
					    	  e.getInt("pgoleslocal"),
					    	  e.getInt("pgolesvisitante"),
					    	  e.getBoolean("joker"),
					    	  e.getInt("puntos"),
					    	  e.getString("nombreLocal"),
					    	  e.getString("nombreVisitante")
			    	));
			    	
				}
				
				runOnUiThread(Utils.mostrar(items, filas, adapter, returnRes));
				
			}
			else if (json.get("resultado").toString().equalsIgnoreCase("No Data")) {	
				runOnUiThread(returnNoData);
				
			}
			else {
				
				runOnUiThread(returnError);
			}
		  } 
		  catch (Exception e) {
			  e.printStackTrace();
			  runOnUiThread(returnError);
		  } 
		  
	}
	
	Runnable returnRes = new Runnable() {
        public void run() {
        	if (items.size() > 0 && items != null) {
        		// The notify happens on the UI thread, where items was filled.
        		adapter.notifyDataSetChanged();
        		
        		// Setting the adapter again makes the list rebuild its rows from the adapter.
        		list.setAdapter(adapter);
        	}
        	
        	m_ProgressDialog.dismiss();
        }
	};
    
    Runnable returnNoData = new Runnable() {
        public void run() {
        	Toast.makeText(getApplicationContext(), "No hay partidos disputados", Toast.LENGTH_SHORT).show();
        	m_ProgressDialog.dismiss();
        }
    };
    	
    Runnable returnError = new Runnable()  {
        public void run() {
        	Toast.makeText(getApplicationContext(), "Error obteniendo datos", Toast.LENGTH_SHORT).show();
        	m_ProgressDialog.dismiss();
        }
    };
	
}
