/*
 * Lists the user's prediction matches and sends the predicted scores back. onCreate reads the
 * stored username and token, binds PartidosQuinielaAdapter to the empty partidos list, starts
 * getData on a background thread and shows a progress dialog. getData and the send path in
 * enviarQuinielaAction post to the same API, parse a "partidos" array into PartidoQuiniela rows
 * and run Utils.mostrar with returnRes on the UI thread. returnRes dismisses the dialog and
 * reminds the user when no joker is chosen or nothing has been sent. The error Runnables also
 * dismiss mProgressDialog, each with its own toast.
 */
package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quiniela extends MyAppCompatActivity {
	
	ListView list;
	StringBuilder sb;
	private String mensaje;
	private String token,username;
	private MyProgressDialog mProgressDialog = null;
	JSONParser jParser = new JSONParser();
	JSONArray jsonarray = null;
	private PartidosQuinielaAdapter m_adapter;
	
	/**
	 * Shared by the adapter, getData and enviarQuinielaAction, which reads the predicted goals
	 * back out of it when sending.
	 */
	private ArrayList<PartidoQuiniela> partidos = null;
	private Runnable getPartidosData = null;
	
	private Runnable returnNoData = new Runnable() {
        public void run() {
        	mProgressDialog.dismiss();
        	Toast.makeText(getApplicationContext(), "No hay partidos disponibles", Toast.LENGTH_SHORT).show();
        }
    };
    private Runnable returnErrorObteniendo = new Runnable() {
        public void run() {
        	mProgressDialog.dismiss();
        	Toast.makeText(getApplicationContext(), "Error descargando partidos", Toast.LENGTH_SHORT).show();
        }
    };
    
    private Runnable returnErrorEnviando = new Runnable() {
        public void run() {
        	mProgressDialog.dismiss();
        	Toast.makeText(getApplicationContext(), "Error enviando pronosticos", Toast.LENGTH_SHORT).show();
        }
    };
	
	private Runnable returnRes = new Runnable() {
        public void run() {
        	
        	
        	if (partidos.size() > 0 && partidos != null) {
        		list.setAdapter(m_adapter);
        	}
        	
        	mProgressDialog.dismiss();
        	
        	// isJokerSet and hasSentPronosticos are asked after the new rows are in place, so the
        	// reminders follow the latest server data.
        	if (!m_adapter.isJokerSet()) {
        		
        		Toast.makeText(getApplicationContext(), "No has elegido comodin, elige un partido "
        				+ "con el selector de la derecha para obtener dobles puntos", Toast.LENGTH_LONG).show();
        		
        	}
        	
        	if (!m_adapter.hasSentPronosticos()) {
        		
        		Toast.makeText(getApplicationContext(), "No has enviado tus pronósticos, elige marcadores "
        				+ "y comodin y haz clic en Enviar", Toast.LENGTH_SHORT).show();
        		
        	}
        	
        	
        }
    };
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiniela);
		setNavigation();
		
        
		loadAd(R.id.adView);
		
		// The default of true means that, when the flag was never stored, the saved username and
		// token are read; when it is false, both stay null.
		if (AppFantasyFutbol.preferences.getBoolean("ffsvcredentials",true)) {
			username = AppFantasyFutbol.preferences.getString("fantasyusername", "");
			token = AppFantasyFutbol.preferences.getString("fantasyToken", "");		
		}
		
		list = (ListView) findViewById(R.id.list);
		partidos  = new ArrayList<PartidoQuiniela>();
		m_adapter = new PartidosQuinielaAdapter(Quiniela.this, partidos);
		
		list.setAdapter(m_adapter);
		
		getPartidosData = new Runnable(){
		    public void run() {
		    	getData();
		    }};
		    		
		    	Thread thread =  new Thread(null, getPartidosData, "MagentoBackground");
		    	thread.start();
		
		mProgressDialog = MyProgressDialog.ctor(this);
		
		mProgressDialog.show();
		
	}
	
	 public void getData(){
			try {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("model",Utils.getDeviceName());
				params.put("activity","getQuinielaMatches");
				
				params.put("username",username);
				params.put("fantasytoken",token);
				
				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL+"app/apiMobile2.ashx", "POST", params);
				
				if (json.get("resultado").toString().equalsIgnoreCase("OK")) {	
					
					jsonarray = json.getJSONArray("partidos");
					
					// Read into filas and put in partidos on the UI thread, so that a reload does not
					// duplicate matches.
					ArrayList<PartidoQuiniela> filas = new ArrayList<PartidoQuiniela>();
					JSONObject e;
					for(int i = 0; i < jsonarray.length(); i++){
						
						e = jsonarray.getJSONObject(i);			
						filas.add( new PartidoQuiniela(
				    			e.getInt("idpartido"),
				    			e.getString("local") ,
				    			e.getString("visitante"),
				    			e.getInt("goleslocal"),
				    			e.getInt("golesvisitante"),
				    			e.getInt("estado"),
				    			e.getString("fecha"),
				    			e.getBoolean("joker"),
				    			e.getInt("localgana"),
				    			e.getInt("visitantegana") ,
				    			e.getInt("empatan") ,
				    			e.getBoolean("pronosticado"),
				    			e.getString("nombreLocal"),
				    			e.getString("nombreVisitante")
			    			
				    			)
						);
				    	
					}

					runOnUiThread(Utils.mostrar(partidos, filas, m_adapter, returnRes));
					
				}
				else if (json.get("resultado").toString().equalsIgnoreCase("No Data")) {	
					runOnUiThread(returnNoData);
				}
				else {
					
					
					runOnUiThread(returnErrorObteniendo);
				}
			  } 
			  catch (Exception e) {
				
				  e.printStackTrace();
				  runOnUiThread(returnErrorObteniendo);
			  } 
		  } 
	 
	 /**
	  * Builds the prediction string on the UI thread from the current partidos, then posts it from
	  * a worker thread. The server answers with the updated match list, which is turned into rows
	  * and passed to Utils.mostrar the same way getData does it.
	  */
	 private void enviarQuinielaAction() {
		 
		 // Each match is encoded as "id,golesLocal,golesVisitante,joker|"
		 sb = new StringBuilder();
		 
		 // Match 12 predicted 2-1 appends 12,2,1, then its joker value and a bar, so every entry
		 // ends in a bar, including the last one.
		 for (PartidoQuiniela p: partidos) {
			 sb.append(p.getIdPartido());
			 sb.append(",");
			 sb.append(p.getGolesLocal());
			 sb.append(",");
			 sb.append(p.getGolesVisitante());
			 sb.append(",");
			 sb.append(p.getJoker());
			 sb.append("|");
			 
		 }
		 
		 Runnable sendPronosticos = new Runnable(){
			    public void run() {
			    	try {
						
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("model",Utils.getDeviceName());
						params.put("activity","setQuinielaMatches");
						
						// Unlike getData, the send request carries only the token, not the
						// username.
						params.put("fantasytoken",token);
						params.put("pronosticos", sb.toString());
						
						JSONObject json = jParser.makeHttpRequest(Utils.BASEURL+"app/apiMobile2.ashx", "POST", params);
						
						if (json.get("resultado").toString().equalsIgnoreCase("OK")) {	
							
							jsonarray = json.getJSONArray("partidos");
							
							ArrayList<PartidoQuiniela> filas = new ArrayList<PartidoQuiniela>();
							JSONObject e;
							for(int i = 0; i < jsonarray.length(); i++){
								
						    	e = jsonarray.getJSONObject(i);			
						    	filas.add( new PartidoQuiniela(
						    			e.getInt("idpartido"),
						    			e.getString("local") ,
						    			e.getString("visitante"),
						    			e.getInt("goleslocal"),
						    			e.getInt("golesvisitante"),
						    			e.getInt("estado"),
						    			e.getString("fecha"),
						    			e.getBoolean("joker"),
						    			e.getInt("localgana"),
						    			e.getInt("visitantegana") ,
						    			e.getInt("empatan") ,
						    			e.getBoolean("pronosticado"),
						    			e.getString("nombreLocal"),
						    			e.getString("nombreVisitante")
					    			
						    			)
								);
						    	
							}
							
							runOnUiThread(Utils.mostrar(partidos, filas, m_adapter, returnRes));
							
						}
						else {
							runOnUiThread(returnErrorEnviando);
						}
					  } 
					  catch (Exception e) {
						  // The exception is not printed here; any failure, whether a parse error
						  // or a non-OK result, shows the send error toast.
						  runOnUiThread(returnErrorEnviando);
					  }
			 
			 }};
			 
			 mensaje = getString(R.string.msg_loading);
				// A new progress dialog replaces the field, so the result Runnables dismiss this
				// one.
				mProgressDialog = MyProgressDialog.ctor(this);
				
				mProgressDialog.show();
			 
			    	Thread thread =  new Thread(null, sendPronosticos, "MagentoBackground");
			    	thread.start();
		 
			    	mProgressDialog.show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.quiniela, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			 // The settings item opens Configuracion and consumes the click by returning true.
			 Intent intent = new Intent(this, Configuracion.class);	
	            startActivity(intent);
	          
			 return true;
		}
		
		if (id == R.id.action_send) {
			
			// The send branch does not return true, so the click also reaches
			// super.onOptionsItemSelected.
			enviarQuinielaAction();
			
		}
		
		return super.onOptionsItemSelected(item);
	}

}
