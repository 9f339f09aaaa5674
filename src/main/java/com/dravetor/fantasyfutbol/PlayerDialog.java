/*
 * Shows a dialog for one fantasy player. The constructor fills name, position, team and photo from
 * the JugadorMyTeam it is given, sets up an expandable list with a header row, and starts a
 * background thread that calls getData. getData posts the player's id to the mobile API, builds
 * one PlayerActivity per entry in "actuaciones" while summing their "pts" into puntos, and stores
 * "precio". It then passes the rows, the adapter and returnRes to Utils.mostrar and runs the
 * result on the UI thread, where returnRes shows the total and the price; failures run
 * returnError. puntos and precio are written by the worker thread and read later by returnRes.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerDialog extends Dialog {

	private ArrayList<PlayerActivity> actividad = null;
	private PlayerActivityAdapter m_adapter;
	
	JugadorMyTeam jugador;
	JSONParser jParser = new JSONParser();
	JSONArray jsonarray = null;
	double puntos;
	Double precio;
	Context context;
	Activity activity;
	MLRoundedImageView ivJugador;
	ImageLoader imageLoader;
	ExpandableHeightListView list;
	private int playerID;
	TextView tvPts,tvPrecio;
	
	public PlayerDialog(Context context, Activity a, JugadorMyTeam player) {
		super(context);
		
		imageLoader = new ImageLoader(context);
		this.context=context;
		activity=a;	
		setContentView(R.layout.dialog_player_actions);
		
		ivJugador = (MLRoundedImageView) findViewById(R.id.ivJugador);
		TextView tvNombre = (TextView) findViewById(R.id.tvNombre);
		TextView tvPosicion = (TextView) findViewById(R.id.tvPosicion);
		TextView tvEquipo = (TextView) findViewById(R.id.tvEquipo);
		tvPts = (TextView) findViewById(R.id.tvPts);
		tvPrecio = (TextView) findViewById(R.id.tvPrecio);
		
		
		ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
		TextView tvLblEquipo = (TextView) findViewById(R.id.tvLblEquipo);
		TextView tvPuntos = (TextView) findViewById(R.id.tvLBLPuntos);
		TextView tvLblPrecio = (TextView) findViewById(R.id.tvLblPrecio);
		list = (ExpandableHeightListView) findViewById(R.id.list);
		
		tvPuntos.setTypeface(AppFantasyFutbol.fontbold);
		tvLblEquipo.setTypeface(AppFantasyFutbol.fontbold);
		tvLblPrecio.setTypeface(AppFantasyFutbol.fontbold);
		
		tvNombre.setTypeface(AppFantasyFutbol.fontbold);
		tvPosicion.setTypeface(AppFantasyFutbol.font);
		tvEquipo.setTypeface(AppFantasyFutbol.font);
		tvPts.setTypeface(AppFantasyFutbol.font);
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		jugador = player;
		setTitle(player.getNombre()+" "+player.getApellido());
		tvNombre.setText(player.getNombre()+" "+player.getApellido());
		tvPosicion.setText(Utils.getPosicion(player.getPosicion()));
		// puntos is still 0 here because getData has not run yet; returnRes replaces this text
		// with the real total.
		tvPts.setText(Integer.toString((int)puntos));
		tvEquipo.setText(player.getNombreEquipo());
		// The photo URL carries the player id as the p query parameter, so id 57 gives
		// fotog.ashx?p=57.
		imageLoader.DisplayImage(Utils.BASEURL+"fotog.ashx?p="+Integer.toString(player.getIdJugador()), ivJugador);
		
		actividad = new ArrayList<PlayerActivity>();
		// The adapter is built over the empty actividad list, and it keeps reading that same list
		// object later.
		m_adapter = new PlayerActivityAdapter(a, actividad);
		
		list.setExpanded(true);
		// The header row reuses the item layout with a blue background
		ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.player_activity_item, list, false);
		header.setBackgroundResource(R.color.blue);
		// Passing false as isSelectable keeps the header row from reacting to clicks.
		list.addHeaderView(header, null, false);
		list.setAdapter(m_adapter);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// MATCH_PARENT widens the dialog window to the full screen width instead of the default
		// dialog width.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		this.getWindow().setAttributes(params);
		
		// playerID is copied into a field so the anonymous Runnable below can read it.
		playerID = player.getIdJugador();
		Runnable getData = new Runnable(){
		    public void run() {
		    	getData(playerID);
		    }};
		// The request runs off the UI thread, so the constructor returns before any data has
		// loaded.
		Thread thread =  new Thread(null, getData, "MagentoBackground");
		thread.start();
	}

		 /**
		  * Runs on the worker thread. Any exception, such as a missing JSON key, is caught and
		  * ends with returnError being posted, so the dialog keeps the values set in the
		  * constructor.
		  */
		 public void getData(int id){
			try {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("model", Utils.getDeviceName());
				params.put("username","");
				params.put("activity","playeractivity");
				params.put("playerid",Integer.toString(id));
				
				
				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL+"app/apiMobile2.ashx", "POST", params);
				
				// json.get throws if "resultado" is absent, which sends control to the catch
				// block.
				if (json.get("resultado").toString().equalsIgnoreCase("OK")) {	
					
					precio = json.getDouble("precio");
					
					jsonarray = json.getJSONArray("actuaciones");
					// The rows are read into filas here and put in actividad on the UI thread.
					ArrayList<PlayerActivity> filas = new ArrayList<PlayerActivity>();
					// Reset before summing so the total covers only this response; pts values 6,
					// 2.5 and 3 give puntos 11.5, which returnRes shows as 11.
					puntos = 0;
					JSONObject e;
					for(int i = 0; i < jsonarray.length(); i++){
						
				    	e = jsonarray.getJSONObject(i);			
				    	filas.add( new PlayerActivity(
				    			e.getInt("jornada"),
				    			e.getString("rival"),
				    			e.getInt("min"),
				    			e.getInt("gs"),
				    			e.getInt("ast"),
				    			e.getInt("ama"),
				    			e.getInt("roj"),
				    			e.getInt("gc"),
				    			e.getInt("pf"),
				    			e.getInt("pa"),
				    			e.getDouble("pts"))
						);
				    	puntos+=e.getDouble("pts");
					}

					activity.runOnUiThread(Utils.mostrar(actividad, filas, m_adapter, returnRes));
					
				}
				else {
					activity.runOnUiThread(returnError);
				}
			  } 
			  catch (Exception e) {
				  e.printStackTrace();
				  activity.runOnUiThread(returnError);
			  } 
		  } 
	
	private Runnable returnError = new Runnable() {
        public void run() {
        	Toast.makeText(context, "Error obteniendo datos", Toast.LENGTH_SHORT).show();
        	
        }
    };
    
    private Runnable returnRes = new Runnable() {
        public void run() {
        	tvPts.setText(Integer.toString((int)puntos));
        	DecimalFormat df = new DecimalFormat("#.00");
        	// The "#.00" pattern always prints two decimals and drops a leading zero, so 12.5
        	// shows as $12.50 and 0.5 as $.50.
        	tvPrecio.setText("$"+df.format(precio));
        	if (actividad.size() > 0 && actividad != null) {
        		// Setting the adapter again makes the list re-read actividad.
        		list.setAdapter(m_adapter);
        	}
        }
    };
	
}
