/*
 * Lets a user pick a 15-player fantasy squad (2 goalkeepers, 5 defenders, 5 midfielders and 3
 * forwards) within a budget of 100 and a limit on players from one team, then submits it to the
 * server. On creation it lays out empty slots. A background thread first asks the server whether
 * the user already has a team, closing the screen if so, and otherwise downloads all available
 * players while advancing a progress dialog. Tapping a slot opens a transfer panel listing
 * available players of that slot's position, and tapping one runs the team-limit, duplicate and
 * budget checks before replacing the slot's view and updating the bank. The finish button encodes
 * the filled slots and posts them on another thread, and each server result code is handled by a
 * runnable posted back to the UI thread.
 */
package com.dravetor.fantasyfutbol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for the squad slot views (onClick) and as the item listener for
 * the transfer list (onItemClick).
 */
public class CreateTeam extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112 ;

	/**
	 * Created only when the ffsvcredentials preference is true, which is its default, and cleared
	 * when players load.
	 */
	private ArrayList<JugadorMyTeam> jugadores = null;
	/**
	 * The 15 squad slots in tag order: tags 0-1 goalkeepers, 2-6 defenders, 7-11 midfielders,
	 * 12-14 forwards. Empty slots hold id 0 and price 0.
	 */
	private ArrayList<JugadorMyTeam> misjugadores = null;	
	/**
	 * Every player downloaded by getAvailablePlayers; each slot click filters it by position into
	 * jugadoresPosicion.
	 */
	private ArrayList<JugadorBase> jugadoresDisponibles = null;
	/**
	 * Backing list of m_adapter, refilled in place so the adapter holding this same reference
	 * shows the change after notifyDataSetChanged.
	 */
	private ArrayList<JugadorBase> jugadoresPosicion = null;
	private ImageLoader imageLoader = null;
	/**
	 * Most slots that may hold players from one team; getAvailablePlayers replaces this default
	 * with the server's value.
	 */
	int limite=3;
	/**
	 * Total budget; checkBudget subtracts the squad's cost from it.
	 */
	double presupuesto=100;
	/**
	 * Money left, reset to 100 by setInterface and recomputed after every accepted pick.
	 */
	double bank=100;
	/**
	 * Slot view last tapped, set in onClick.
	 */
	JugadorMyTeam actual;
	/**
	 * Two decimals with grouping separators, so 1234.5 prints as "Banco: 1,234.50" in an English
	 * locale.
	 */
	private String bankFormat = "Banco: %1$,.2f";
	private String priceFormat = "Precio: $%1$,.2f";
	int jumpTime = 0;
	/**
	 * Startup dialog; its horizontal bar is driven through handler by updateProgress and closes
	 * when it reaches 100.
	 */
	private ProgressDialog progress;
	// Progress Dialog
	private MyProgressDialog m_ProgressDialog = null;
	/**
	 * Read from preferences in onCreate; token goes with every server call and eqfav is passed to
	 * CanchaEq for the field background.
	 */
	private String eqfav , token , username;
	private SharedPreferences settings;
	// JSON parser class
	JSONParser jParser = new JSONParser();
	// players JSONArray
	JSONArray jsonarray = null;
	
	private Runnable checkTeamRunnable = null;
	
    
    /**
     * Replaced in onCreate by a subclass that moves the bar; the base Handler ignores messages, so
     * updateProgress only has an effect after that replacement.
     */
    private Handler handler = new Handler();
    
	StringBuilder sb;
	
   	/**
   	 * Posted when the server reports an existing team: closes the startup dialog and returns
   	 * RESULT_OK with the launching intent to the caller.
   	 */
   	private Runnable teamAlreadyCreatedRunnable = new Runnable(){
		@Override
		public void run() 
		{
		    Intent intent = getIntent();
		    if (progress!=null)progress.dismiss();
		    setResult(RESULT_OK, intent);
		    finish();
		}
		};
	
	/**
	 * Callable from worker threads: the handler, created on the main thread, receives the message
	 * there, sets the bar and dismisses the dialog at exactly 100.
	 */
	private void updateProgress(final int timePassed) {
	        final Message msg = new Message();
	        msg.arg1 = timePassed;
	        handler.sendMessage(msg);
	}	
	
    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);
		ReportarEvento("Crear Equipo");
		// The request is asynchronous; onCreate carries on whether or not it is granted, and a
		// refusal is only reported by a toast.
		boolean hasPermission = (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
		if(!hasPermission) {
			ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                REQUEST_WRITE_STORAGE);
		}
	    progress = new ProgressDialog(this);
	    progress.setMessage("Inicializando");
	    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    progress.show();		

	    
        // Built on the main thread, so messages from the worker threads are handled there and may
        // touch the dialog.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                int total = msg.arg1;
                progress.setProgress(total);
                if (total == 100){
                    progress.dismiss();            	
 

                }
            }
        };
	    
	    updateProgress(10);
	    
		jugadoresDisponibles = new ArrayList<JugadorBase>();
		jugadoresPosicion = new ArrayList<JugadorBase>();

		list = (ListView) findViewById(R.id.list);

		m_adapter = new TransferPlayerAdapter(this, jugadoresPosicion);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(this);
		// Preferences held in a static field of AppFantasyFutbol.
		settings = AppFantasyFutbol.preferences;	
	
		// controls on the xml layout
		cancha = (LinearLayout) findViewById(R.id.cancha);
		ll_porteros = (LinearLayout) findViewById(R.id.ll_porteros);	
		ll_defensas = (LinearLayout) findViewById(R.id.ll_defensas);	
		ll_volantes = (LinearLayout) findViewById(R.id.ll_volantes);	
		ll_delanteros = (LinearLayout) findViewById(R.id.ll_delanteros);	
		llTransfer = (LinearLayout) findViewById(R.id.llTransfer);	
		llAlreadySelected = (LinearLayout) findViewById(R.id.llAlreadySelected);
		tvPresupuestoDisponible = (TextView) findViewById(R.id.tvPresupuestoDisponible);
		tvBanco = (TextView) findViewById(R.id.tvBanco);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvCuenta = (TextView) findViewById(R.id.tvCuenta);
		ibClose = (ImageView) findViewById(R.id.ibClose);
		tvJugadorSeleccionado = (TextView) findViewById(R.id.tvJugadorSeleccionado);
		ivActual = (MLRoundedImageView) findViewById(R.id.ivSelected);
		ivNuevo = (MLRoundedImageView) findViewById(R.id.ivNewPlayer);
		tvNombre = (TextView) findViewById(R.id.tvNombre);
		tvPrecio = (TextView) findViewById(R.id.tvPrecio);
		btnFinalizar = (Button) findViewById(R.id.btnFinalizar);
		btnReset = (Button) findViewById(R.id.btnVolver);
		btnAyuda = (Button) findViewById(R.id.btnAyuda);

		btnAyuda.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			HelpDialog hd = new HelpDialog(CreateTeam.this,CreateTeam.this,R.layout.dialog_createteam_help);
			// dm is filled later in onCreate, before any click can arrive, so the dialog is sized
			// to the full screen.
			hd.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
			hd.setTitle("Ayuda");
			hd.show();
			}
		});
		
		btnReset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
			// Rebuilds all 15 empty slots and resets the bank, discarding every pick.
			setInterface();	
			}
		});
		
		btnFinalizar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Counts filled slots and encodes each as position code, "0.", id and ".1|"; a
				// defender with id 57 becomes "def0.57.1|".
				int j = 0;
				StringBuilder sb = new StringBuilder();
				for(int ii=0;ii<misjugadores.size();ii++){
					if(misjugadores.get(ii).getPrecio()>0&&misjugadores.get(ii).getIdJugador()>0){
						final String posString;
						switch(misjugadores.get(ii).getPosicion()){
							case 0: posString = "por";break;
							case 1: posString = "def";break;
							case 2: posString = "vol";break;
							case 3: posString = "del";break;
							default:posString="";break;
						}
						sb.append(posString+"0"+"."+misjugadores.get(ii).getIdJugador()+".1"+"|");j++;
					}
				}
				// Only a full squad of 15 is sent; with fewer filled slots the click does nothing.
				if(j==15){
					final String teamString = sb.toString();
					Runnable sendR = new Runnable(){
    					@Override
    					public void run() {
    						sendTeam( teamString);
    					}
    			};
    			// The reply runnables dismiss m_ProgressDialog. They are queued on the UI thread
    			// from this worker, so they cannot run before this click handler returns, by which
    			// time the dialog below is assigned and shown.
    			Thread sendthread = new Thread(null, sendR,"MagentoBackground");
    			sendthread.start();
    			m_ProgressDialog = MyProgressDialog.ctor(CreateTeam.this); 
                m_ProgressDialog.show(); 
				}
			}
		});		
		
		ibClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				llTransfer.setVisibility(View.GONE);
			}
		});

		imageLoader = new ImageLoader(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		misjugadores = new ArrayList<JugadorMyTeam>();
		// The worker only queues UpdateBackground on the UI thread, where it runs after onCreate
		// returns, so it sees the eqfav value read below.
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				runOnUiThread(UpdateBackground);
			}
	};
	Thread thread =  new Thread(null, runnable, "MagentoBackground");
	thread.start();
	tvPresupuestoDisponible.setText(String.format(bankFormat, bank));

	// The default is true, so credentials are read unless the flag is stored as false.
	if(settings.getBoolean("ffsvcredentials", true)){
		username = settings.getString("fantasyusername", "");
		token = settings.getString("fantasyToken", "");
		eqfav = settings.getString("eqfav", "");
		jugadores = new ArrayList<JugadorMyTeam>();
		
	}		
	updateProgress(20);	
	// Runs off the UI thread. Players load only when checkTeam does not close the screen, and the
	// final 100 then closes the startup dialog.
	checkTeamRunnable = new Runnable(){
		@Override
		public void run() {
			if(!checkTeam()){
				getAvailablePlayers();
				updateProgress(100);
			}
		}
	};
		// Needs misjugadores and dm, both set above, and runs before the worker so the slots exist
		// as soon as the screen shows.
		setInterface();
		Thread checkteamTh = new Thread(null, checkTeamRunnable,"MagentoBackground");
		checkteamTh.start();
	}

	/**
	 * Posts the encoded squad with the token and maps resultado to a UI runnable: E000 success,
	 * E001 wrong count, E002 and E006 already formed, E003 duplicate, E005 over budget. Any
	 * exception, including a reply without resultado, shows returnError.
	 */
	private void sendTeam( String ids){
		try{		
			updateProgress(30);							
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("model", Utils.getDeviceName());
			map.put("fantasytoken", token);		
			map.put("activity", "sendteam");
			map.put("ids", ids);
			JSONObject json = jParser.makeHttpRequest(Utils.BASEURL+ "app/apiMobile2.ashx", "POST", map);
			if(json.get("resultado").toString().equalsIgnoreCase("E000")){
				runOnUiThread(returnMyTeam);			
			}
			else if(json.get("resultado").toString().equalsIgnoreCase("E001")){
				runOnUiThread(returnError1);							
			}
			else if(json.get("resultado").toString().equalsIgnoreCase("E002")){
				runOnUiThread(returnError2);							
			}
			else if(json.get("resultado").toString().equalsIgnoreCase("E003")){
				runOnUiThread(returnError3);							
			}
			else if(json.get("resultado").toString().equalsIgnoreCase("E005")){
				runOnUiThread(returnError5);							
			}
			else if(json.get("resultado").toString().equalsIgnoreCase("E006")){
				runOnUiThread(returnError6);							
			}
		}catch(Exception e)
		{
			runOnUiThread(returnError);				
		}		
		
	}

    
	ListView list;
	TransferPlayerAdapter m_adapter = null;

	/**
	 * Opens MainActivity with extra default=1 and closes this screen; the already-formed handlers
	 * reuse it.
	 */
	Runnable returnMyTeam = new Runnable() {
		public void run() {
	        m_ProgressDialog.dismiss();

			Intent i = new Intent(getApplicationContext(),MainActivity.class);
			i.putExtra("default",1);
			startActivity(i);          
			finish();
		}
	};
	Runnable returnError1 = new Runnable() {
		public void run() {
	        m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Cantidad incorrecta de jugadores", Toast.LENGTH_SHORT).show();
		}
	};  	
	/**
	 * A team already exists on the server, so after the toast it goes to the team screen just as
	 * success does.
	 */
	Runnable returnError2 = new Runnable() {
		public void run() {
	        m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Este equipo ya está formado", Toast.LENGTH_SHORT).show(); 
			returnMyTeam.run();
		}
	};   
	
	Runnable returnError3 = new Runnable() {
		public void run() { 
			 m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Jugador Duplicado en la lista", Toast.LENGTH_SHORT).show(); 
		}
	}; 	
	
	Runnable returnError5 = new Runnable() {
		public void run() { 
			 m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Equipo excede presupuesto", Toast.LENGTH_SHORT).show(); 
		}
	};	
	
	Runnable returnError6 = new Runnable() {
		public void run() { 
			 m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Este equipo ya esta formado", Toast.LENGTH_SHORT).show(); 
			returnMyTeam.run();
		}
	};	
	
	
	/**
	 * Ends the activity after the toast, so a failed check or player download leaves this screen.
	 */
	Runnable serverError = new Runnable() {
		public void run() { 
			 // may run from checkTeam before any send dialog exists
			 if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error conectando al servidor", Toast.LENGTH_SHORT).show(); 
			finish();
		}
	};
	
	/**
	 * Keeps the screen open with the squad intact, so finish can be pressed again.
	 */
	Runnable returnError = new Runnable() {
		public void run() {
			 m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error enviando datos", Toast.LENGTH_SHORT).show();			
			}
	}; 

	/**
	 * Screen metrics filled in onCreate; used to size the slots, the help dialog and the field
	 * drawing.
	 */
	private DisplayMetrics dm;

	LinearLayout cancha;
	LinearLayout ll_porteros;
	LinearLayout ll_defensas;
	LinearLayout ll_volantes;
	LinearLayout ll_delanteros;
	LinearLayout llTransfer;
	LinearLayout llAlreadySelected;
	TextView tvPresupuestoDisponible;
	TextView tvBanco;
	TextView tvCuenta;
	ImageView ibClose;
	TextView tvJugadorSeleccionado;
	MLRoundedImageView ivActual;
	MLRoundedImageView ivNuevo;
	TextView tvNombre;
	TextView tvPrecio;
	TextView tvMensaje;
	Button btnFinalizar;
	Button btnAyuda;
	Button btnReset;



	/**
	 * Sets the field drawing as cancha's background, using setBackgroundDrawable below API 16,
	 * where setBackground is not available.
	 */
	private Runnable UpdateBackground = new Runnable() {												

		@Override
		public void run(){
			CanchaEq cq = new CanchaEq(getApplicationContext(),dm,eqfav);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				cancha.setBackgroundDrawable(cq);
			}else{
				cancha.setBackground(cq);
			}
			}
	};
		
	/**
	 * Requests every player with the getall activity, stores the server's team limit and appends
	 * each player to jugadoresDisponibles while moving the bar from 30 toward 100.
	 */
	@SuppressLint("NewApi")
	protected void getAvailablePlayers() {

		try{
		// Building Parameters
		updateProgress(30);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("model", Utils.getDeviceName());
		params.put("fantasytoken", token);		
		params.put("activity", "getall");
		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
		// Any result other than OK leaves the available list empty. An exception closes the
		// screen through serverError.
		if(json.get("resultado").toString().equalsIgnoreCase("OK")){
				// getInt throws when limite is absent, which ends in serverError through the catch
				// below.
				limite = json.getInt("limite");
				jsonarray = json.getJSONArray("jugadores");
				jugadores.clear();
				for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject a = jsonarray.getJSONObject(i);
						jugadoresDisponibles.add(new JugadorBase(a.getInt("idjugador"),a.getString("nombre"),a.getString("apellido"),a.getInt("posicion"),a.getString("sobrenombre"),a.getDouble("precio"),a.getDouble("puntos"),a.getInt("numero"),a.getString("equipo"),a.getInt("estado"),a.getString("path")));
						// Multiplies before dividing in integer math: with 200 players, i=100
						// gives 70*100/200+30 = 65 and the last item gives 99; checkTeamRunnable
						// sends the final 100.
						updateProgress((70*i/jsonarray.length())+30);
						// Pauses 3 ms per player, so 200 players add at least 0.6 s to the load.
						Thread.sleep(3);		}
			}
	}
	catch (Exception e) {
		e.printStackTrace();
		runOnUiThread(serverError);
	}
	}
	
	/**
	 * Clears the four rows and misjugadores, resets bank and count, then adds placeholder slots in
	 * the order 2, 5, 5, 3 with tags 0 to 14. onItemClick uses these tags to find a slot both in
	 * misjugadores and in its row.
	 */
	@SuppressLint("NewApi")
	private void setInterface(){
		ll_porteros.removeAllViews();
		ll_defensas.removeAllViews();
		ll_volantes.removeAllViews();
		ll_delanteros.removeAllViews();
		int tag=0;
		misjugadores.clear();
		tvCuenta.setText("0/15");
		bank=100;
		tvBanco.setText(String.format(bankFormat, bank));
		tag=0;
		for(int x = 0; x < 2; x++){
			JugadorMyTeam nplayer;
			// Placeholders have id 0 and price 0, so the filled count, the budget sum and the
			// finish encoding all treat them as empty.
			nplayer = new JugadorMyTeam(0,"<haz click>","", 0,"<haz click>",0 ,0,0,"unk",0,"",getApplicationContext(),"",dm,true,true,0);
			misjugadores.add(nplayer);
			nplayer.setTag(tag);
			ll_porteros.addView(nplayer);
			nplayer.setOnClickListener(this);
			tag++;
		}
		
		for(int x = 0; x < 5; x++){
			JugadorMyTeam nplayer;
			nplayer = new JugadorMyTeam(0,"<haz click>","", 1,"<haz click>",0 ,0,0,"unk",0,"",getApplicationContext(),"",dm,true,true,0);
			misjugadores.add(nplayer);
			ll_defensas.addView(nplayer);
			nplayer.setTag(tag);
			tag++;
			nplayer.setOnClickListener(this);
		}
		
		for(int x = 0; x < 5; x++){
			JugadorMyTeam nplayer;
			nplayer = new JugadorMyTeam(0,"<haz click>","", 2,"<haz click>",0 ,0,0,"unk",0,"",getApplicationContext(),"",dm,true,true,0);
			misjugadores.add(nplayer);
			ll_volantes.addView(nplayer);
			nplayer.setTag(tag);
			tag++;
			nplayer.setOnClickListener(this);
		}
		
		for(int x = 0; x < 3; x++){
			JugadorMyTeam nplayer;
			nplayer = new JugadorMyTeam(0,"<haz click>","", 3,"<haz click>",0 ,0,0,"unk",0,"",getApplicationContext(),"",dm,true,true,0);
			misjugadores.add(nplayer);
			ll_delanteros.addView(nplayer);
			nplayer.setTag(tag);
			tag++;
			nplayer.setOnClickListener(this);
		}
	}
	
	/**
	 * Returns true when the reply closes this screen, "OK" or "Error", whose runnable is posted to
	 * the UI thread. "Empty" or an exception gives false, leaving the activity open, and the
	 * caller then loads players.
	 */
	private boolean checkTeam(){
		boolean result = false;
		try{
		// Building Parameters
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("model", Utils.getDeviceName());
		params.put("activity", "checkIfTeamCreated");
		params.put("fantasytoken", token);
		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
		
		if(json.get("resultado").toString().equalsIgnoreCase("OK")){
			runOnUiThread(teamAlreadyCreatedRunnable);
			result = true;
		}
		else if(json.get("resultado").toString().equalsIgnoreCase("Error")){
			runOnUiThread(serverError);
			result = true;
		}
		else if(json.get("resultado").toString().equalsIgnoreCase("Empty")){
		}
		}
		catch(Exception e){
			}
		return result;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	        case REQUEST_WRITE_STORAGE: {
	            // Only a refusal is reported; the activity keeps running either way.
	            if (!(grantResults.length > 0
	                && grantResults[0]
	                        == PackageManager.PERMISSION_GRANTED)) {
	            	Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
	            }
	        }
	    }
	}


	@Override
	public void onClick(View v) {
		// Clears the previous panel state before filling it for the slot just tapped.
		tvPresupuestoDisponible.setText(String.format(bankFormat, bank));
		tvMensaje.setText("");
		tvNombre.setText("");
		
		ivNuevo.setImageDrawable(this.getResources().getDrawable(R.drawable.stub));
		tvPrecio.setText("");			
		actual = (JugadorMyTeam)v;
		// Remembers the tapped slot's tag so onItemClick can find the slot once a list item is
		// chosen.
		mytag=actual.getTag();
		jugadoresPosicion.clear();
		// A filled slot shows its current player's photo from foto.ashx; an empty one, with id 0,
		// shows the stub image.
		if(actual.getIdJugador()!=0){
			imageLoader.DisplayImage(Utils.BASEURL+"foto.ashx?p="+Integer.toString(actual.getIdJugador()),ivActual);
			tvJugadorSeleccionado.setText("Actual :"+actual.getNombre() + " " + actual.getApellido());
			llAlreadySelected.setVisibility(View.VISIBLE);
		}
		else{
			ivActual.setImageDrawable(this.getResources().getDrawable(R.drawable.stub));
			tvJugadorSeleccionado.setText("-Seleccione jugador-");
			llAlreadySelected.setVisibility(View.GONE);				
		}
		// Refilling the adapter's own list and notifying it makes the panel list only players of
		// this slot's position.
		for(JugadorBase jct:jugadoresDisponibles){
			if(jct.getPosicion()==actual.getPosicion()){
				jugadoresPosicion.add(jct);
			}
		}
		m_adapter.notifyDataSetChanged();
		llTransfer.setVisibility(View.VISIBLE);			
	}
	Object mytag;	
	
	@SuppressLint("NewApi") 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JugadorBase selected;
		// position indexes jugadoresPosicion, the list the adapter shows.
		selected = jugadoresPosicion.get(position);
		tvNombre.setText(selected.getNombre() + " " + selected.getApellido());
		tvPrecio.setText(String.format(priceFormat, selected.getPrecio()));
		imageLoader.DisplayImage(Utils.BASEURL+"foto.ashx?p="+Integer.toString(selected.getIdJugador()),ivNuevo);	
		for (int i=0;i<misjugadores.size();i++) {
			// == compares tag objects; each replacement view gets the same object through
			// setTag(mytag), so a slot keeps matching across repeated swaps.
			if(misjugadores.get(i).getTag()==mytag){
				// Checks run in the order team limit, duplicate, budget; the first failure writes
				// its message and leaves the slot unchanged.
				if(checkLimit(selected.getEquipo(),misjugadores.get(i).getEquipo())){
					if(!checkAlreadySelected(selected.getIdJugador())){
						// checkBudget subtracts the new price and every slot's price, including
						// the slot being replaced, so adding that slot's price back gives the bank
						// after the swap: slots costing 80 with 6 in this slot, buying 10, gives
						// 100-90+6 = 16.
						Double newbank = checkBudget(selected.getPrecio());	
						tvPresupuestoDisponible.setText(String.format(bankFormat, bank));
						if(newbank+misjugadores.get(i).getPrecio()>=0){	
							bank = newbank+misjugadores.get(i).getPrecio();
							tvBanco.setText(String.format(bankFormat, bank));
							JugadorMyTeam nplayer;
							nplayer = new JugadorMyTeam(selected.getIdJugador(),selected.getNombre(),selected.getApellido(), selected.getPosicion(),selected.getSobrenombre(),selected.getPrecio() ,selected.getPrecio(), selected.getNumero(), selected.getEquipo(), selected.getEstado(),"",getApplicationContext(), selected.getPath(),dm,false,false,0);
							nplayer.setTag(mytag);
							nplayer.setOnClickListener(this);
							misjugadores.set(i,nplayer);
							int idll = 0;
							switch (nplayer.getPosicion()) {
							  case 0 :
								  idll = R.id.ll_porteros;
							     break; 
							  case 1 :
								  idll = R.id.ll_defensas;
							     break; 
							  case 2 :
								  idll = R.id.ll_volantes;
							     break; 
							  case 3 :
								  idll = R.id.ll_delanteros;
							     break; 
							}							
							LinearLayout player = (LinearLayout) findViewById(idll);
							int count=0;
							// Recounts filled slots from scratch, so replacing an already filled
							// slot leaves the count unchanged.
							for(int k=0;k<misjugadores.size();k++){
								if(misjugadores.get(k).getIdJugador()!=0)
								count++;
							}
							tvCuenta.setText(String.format("%d/15", count));
							// Puts the new view at the same child index, keeping the slot's place
							// in its row.
							for(int xy=0;xy<player.getChildCount();xy++){
								if(player.getChildAt(xy).getTag()==mytag){
									player.removeViewAt(xy);
									player.addView(nplayer, xy);
								}
							} 

							llTransfer.setVisibility(View.GONE);
						}
						else{
							tvMensaje.setText("No tienes suficiente dinero");
						}
					}
					else{
						tvMensaje.setText("Ya has seleccionado a este jugador");
					}
				}
				else{
					tvMensaje.setText("No puedes agregar mas jugadores de ese equipo");
				}
				// Only the one slot carrying the tag is handled.
				break;

			}
		}		
		
	}
	
	/**
	 * Returns what would remain if toBuy were added on top of every slot's price, with
	 * placeholders adding 0; a negative result means the budget is exceeded.
	 */
	Double checkBudget(Double toBuy){
		Double total=toBuy;
		for(JugadorMyTeam jc:misjugadores){
			total += jc.getPrecio();
		} 
		return presupuesto-total;
	}
	
	/**
	 * Scans the slots by player id and stops at the first match.
	 */
	Boolean checkAlreadySelected(int id){
		Boolean alreadyOn=false;
		for(JugadorMyTeam jc:misjugadores){
			if(jc.getIdJugador()==id){
				alreadyOn=true;
				break;
			}
		} 
		return alreadyOn;
	}
	
	/**
	 * Returns true when the pick is allowed. Swapping within the same team is always allowed
	 * because the team count does not change. Otherwise it is allowed while fewer than limite
	 * slots hold that team: with limite=3, counts 0 to 2 pass and 3 fails.
	 */
	Boolean checkLimit(String toBuyEquipo, String thisEquipo){
		Boolean allowed=false;
		if(toBuyEquipo.equalsIgnoreCase(thisEquipo)){
			allowed = true;
			
		}   
		else 
		{
			int total  = 0;
			for(JugadorMyTeam jc:misjugadores){				
				if(jc.getEquipo().equalsIgnoreCase(toBuyEquipo)){
					total++;
				}
			}
			if(total<=limite-1){
				allowed = true;
			}
		}
		return allowed;
	}
	 
	/**
	 * Opens the URL through fetch and decodes the stream into a Drawable; a malformed URL or an
	 * I/O failure gives null.
	 */
	private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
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
	 * Returns URL.getContent(), whose type depends on the content handler chosen for the response;
	 * ImageOperations casts it to InputStream.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException {
	    URL url = new URL(address);
	    Object content = url.getContent();
	    return content;
	}
	protected void ReportarEvento(String descripcion){

	}
}
