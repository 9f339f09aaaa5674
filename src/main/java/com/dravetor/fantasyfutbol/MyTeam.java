/*
 * Shows the user's fantasy squad on a pitch, loads it from the server and sends captain,
 * substitution, bench-order and wildcard requests. onCreate reads the stored credentials and calls
 * startUp, which paints the pitch background and runs getData on a worker thread behind a progress
 * dialog. getData posts the request, parses the squad and posts one result runnable to the UI
 * thread: returnRes lays the players out by line, returnUpdating, returnNoTeam or returnError.
 * Taps open a PlayerDialog, long presses start drags, and each server action goes through
 * startRunnable and then calls getData again so the pitch is rebuilt from the server's view. The
 * jugadores list, the sustituido/sustituto pair and m_ProgressDialog are shared across these
 * paths.
 */
package com.dravetor.fantasyfutbol;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeam extends MyAppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener{

	/**
	 * Player views shown on the pitch, which the tap, drag and formation code walk. It is null
	 * unless the credentials flag was set in onCreate.
	 */
	ArrayList<JugadorMyTeam> jugadores = null;
	private String token;
	private String username;
	SharedPreferences settings;
	ImageLoader imageLoader = null;
	private String teamName = "";
	/**
	 * Zero means the wildcard is still available. returnRes turns it into the Wildcard flag that
	 * enables the menu item.
	 */
	int wildcard = 0;
	/**
	 * bank is shown as the team's money and passed to TransferPlayer as "banco". ptsdesc is shown
	 * after "Desc: ".
	 */
	private Double bank = 0.0, ptsdesc = 0.0;
	/**
	 * The sign picks the colour of the transfers and points-deducted labels in returnRes.
	 */
	int availableTransfers = 0;
	private String nombreJornada;
	private DisplayMetrics dm;
	private LinearLayout cancha;
	private LinearLayout llError;
	private Button btnRetry;
	private String eqfav;
	private ImageView ivInfo;
	private AlertDialog.Builder builder;

	/**
	 * Tap-to-substitute selection: sustituido is the starter marked to leave, sustituto the bench
	 * player marked to come in. Both are cleared once a substitution request is sent.
	 */
	private JugadorMyTeam sustituido = null, sustituto = null;
	private JSONParser jParser = new JSONParser();
	private JSONArray jsonarray = null;
	/**
	 * True from Honeycomb (API 11) on. Drag listeners are attached and drags started only when it
	 * is true.
	 */
	private Boolean versionOk = false;
	/**
	 * Replaced on every startRunnable call and dismissed by whichever result runnable getData
	 * posts.
	 */
	private MyProgressDialog m_ProgressDialog = null;
	/**
	 * Server state of the round. With an empty squad, 2 selects returnUpdating and any other value
	 * returnNoTeam.
	 */
	private int estado = 2;
	private Drawable drw;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_team);
        setNavigation();
        this.loadAd(R.id.adView);
        
        settings = AppFantasyFutbol.preferences;
        
        imageLoader = new ImageLoader(this);
        
        // Screen size, used for the help dialog, the pitch background and each player view.
        dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		cancha = (LinearLayout)findViewById(R.id.cancha);
		llError = (LinearLayout)findViewById(R.id.ll_error);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			versionOk = true;
		}
		else {
			versionOk = false;
		}
		
		ivInfo = (ImageView) findViewById(R.id.ivInfo);
		ivInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The help dialog is sized to the whole screen.
				HelpDialog dialog = new HelpDialog(MyTeam.this, MyTeam.this, R.layout.dialog_myteam_help);
				dialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
				dialog.setTitle("Ayuda");
				dialog.show();
			}
		});
		
		// Kept for the wildcard confirmation shown from the options menu.
		builder = new AlertDialog.Builder(this);
		
		// jugadores is created only in this branch. Otherwise it stays null, and getData keeps
		// no squad.
		if(settings.getBoolean("ffsvcredentials", true)) {
			username = settings.getString("fantasyusername", "");
	        token = settings.getString("fantasyToken", "");
			eqfav = settings.getString("eqfav", "");
	        jugadores = new ArrayList<JugadorMyTeam>();
	    }
		
		// Retry reloads the ad and repeats the full load. startUp also hides the error panel, so
		// the later GONE repeats that.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadAd(R.id.adView);
				startUp();
				llError.setVisibility(View.GONE);
				
			}
		});
		
		// First load. Its result runnable dismisses the progress dialog that startRunnable opens.
		startUp();
	}
	
	/**
	 * Starts one load: a warning toast when drag and drop is unavailable, the pitch background and
	 * then getData on a worker thread with a progress dialog.
	 */
	private void startUp() {
		if (!versionOk)
		{
			Toast.makeText(getApplicationContext(), "Las funciones drag & drop no est\ufffdn soportadas por esta version de android", Toast.LENGTH_LONG).show();
		}
		
		llError.setVisibility(View.GONE);
        
        Runnable viewOrders = new Runnable(){
        	@Override
        	public void run() {
        		runOnUiThread(UpdateBackground);
        	}
        };
        
        // This thread only posts UpdateBackground back to the UI thread, because the background
        // has to be set there.
        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
        thread.start();
        
        // Rebuilt on each startUp so retries run a fresh runnable.
        viewMyTeamPlayers = new Runnable(){
        	@Override
        	public void run() {
        		getData(username, token);
        		Log.d("Data load", "data loaded");
        	}
        };
        
        startRunnable(viewMyTeamPlayers, "");
        
        
	}
	
	/**
	 * Handles the TransferPlayer result, and any other. A missing intent or "OK" reloads the
	 * squad, and another non-empty message is toasted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without an intent the result counts as "OK", so returning with no data still reloads.
		String result = "OK";
		
		if (data != null) {
			result = data.getStringExtra("msg_result");
		}
		
		if (result.equalsIgnoreCase("OK")) {
			Runnable viewOrders = new Runnable(){
	        	@Override
	        	public void run() {
	        		getData(username, token);
	        	}
	        };
	        
	        // This reload does not go through startRunnable, so no new progress dialog is shown.
	        // returnRes then dismisses whichever dialog m_ProgressDialog holds.
	        Thread thread =  new Thread(null, viewOrders, "MagentoBackground");
	        thread.start();
		}
		else if (!result.equalsIgnoreCase(""))
		{
			Toast.makeText(getApplicationContext(), data.getStringExtra("msg_result"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the pitch drawable for the favourite team. setBackground exists only from API 16
	 * (JELLY_BEAN), so older devices use the deprecated setBackgroundDrawable.
	 */
	private Runnable UpdateBackground = new Runnable() { 
        public void run() {    
        	CanchaEq can = new CanchaEq(getApplicationContext(), dm, eqfav);
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    			cancha.setBackgroundDrawable(can);
    		}
    		else {
    			cancha.setBackground(can);
    		}
        }
	};
	
	@Override
	public void onClick(final View v) {
		// Only player views get this activity as click listener in returnRes, so the cast holds
		// for every click routed here.
		final JugadorMyTeam jugador = (JugadorMyTeam)v;
		final PlayerDialog dialog = new PlayerDialog(MyTeam.this, MyTeam.this, jugador);
		dialog.show();
       
		Button btnCapitan = (Button) dialog.findViewById(R.id.btnCapitan);
        btnCapitan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The captain is changed on the server and the squad is reloaded, so the armband
            	// icon follows the reply.
            	setCaptain(jugador.getIdJugador());
                dialog.dismiss();
            }
        });
        
        Button btnVender = (Button) dialog.findViewById(R.id.btnVender);
        btnVender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Request code 0. The transfer's outcome comes back through onActivityResult,
            	// which reloads the squad.
            	Intent sell = new Intent(getApplicationContext(), TransferPlayer.class);
            	sell.putExtra("idJugador", jugador.getIdJugador());
            	sell.putExtra("nombreJugador", jugador.getNombre() + " " + jugador.getApellido());
            	sell.putExtra("valorJugador", jugador.getPrecio());
            	sell.putExtra("banco", bank);
            	startActivityForResult(sell, 0);
            	dialog.dismiss();
            }
        });
        
        Button btnSuplente = (Button) dialog.findViewById(R.id.btnSuplente);
        
        // The button is labelled with the role the player would move to.
        if (jugador.isTitular()) {
        	btnSuplente.setText("Suplente");
        }
        else {
        	btnSuplente.setText("Titular");
        }
        
        btnSuplente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Starting goalkeeper: swapped at once with the first bench player whose position
            	// is 0. Starting outfielder: highlighted as the source and remembered as
            	// sustituido.
            	if (jugador.isTitular())
            	{
            		if (jugador.getPosicion() == 0)
            		{
            			for(JugadorMyTeam j : jugadores)
			    	    {
			    	    	if (j.getPosicion() == 0 && !j.isTitular())
			    	    	{
			    	    		// The bench goalkeeper comes in and the tapped starter goes out.
			    	    		makeSubstitution(j.getIdJugador(), jugador.getIdJugador());
			    	    		// Clears any half-made outfield selection, since this swap needs
			    	    		// no second tap.
			    	    		sustituto = null;
			    	    		sustituido = null;
			    	    		break;
			    	    	}
			    	    }
            		}
            		else
            		{
            			// Clears every other highlight, so only the newly tapped player shows a
            			// marker. The earlier pick stays in sustituto.
            			for (JugadorMyTeam j : jugadores)
					    {
            				if (j.getIdJugador() != jugador.getIdJugador())
					    	{
            					j.setBackgroundDrawable(null);
					    	}
					    }
            			Drawable drawable = getResources().getDrawable(R.drawable.source);
					    
            			jugador.setBackgroundDrawable(drawable);
					    
					    sustituido = jugador;
					    // Sends nothing until a bench player has also been picked.
					    trySubstitution(sustituto, sustituido);
            		}
            	}
            	else
            	{
					// Bench goalkeeper: swapped at once with the starting goalkeeper. Bench
					// outfielder: highlighted as the destination and remembered as sustituto.
					if (jugador.getPosicion() == 0)
					{
						for(JugadorMyTeam j : jugadores)
					    {
						    if (j.getPosicion() == 0 && j.isTitular())
						    {
						    	// The tapped bench goalkeeper comes in and the starting one goes
						    	// out.
						    	makeSubstitution(jugador.getIdJugador(), j.getIdJugador());
						    	sustituto = null;
						    	sustituido = null;
						    	break;
						    }
					    }
					}
					else
					{
						for (JugadorMyTeam j : jugadores)
					    {
							if (j.getIdJugador() != jugador.getIdJugador())
					    	{
								j.setBackgroundDrawable(null);
					    	}
					    }
						Drawable drawable = getResources().getDrawable(R.drawable.destination);
					    
						jugador.setBackgroundDrawable(drawable);
					    
					    sustituto = jugador;
					    // Example: tap a starting defender (source), then a bench midfielder
					    // (destination). trySubstitution checks validarformacion(2, 1), which
					    // needs four defenders before one may leave.
					    trySubstitution(sustituto, sustituido);
					}
				}
            	
            	dialog.dismiss();
            }
        });	    
	}
	
	/**
	 * Both call sites pass sustituto and sustituido. It sends the substitution only when both are
	 * set and the line losing the starter keeps its minimum.
	 */
	private void trySubstitution(JugadorMyTeam e, JugadorMyTeam s) {

		if(e != null && s != null && validarformacion(sustituto.getPosicion(), sustituido.getPosicion()))
		{
			makeSubstitution(e.getIdJugador(), s.getIdJugador());
			sustituto = null;
			sustituido = null;
		}
	}
	
	/**
	 * Runs on a worker thread. Posts the squad request and decides which result runnable the UI
	 * thread gets.
	 */
	private void getData(String Login, String token) {
    	
    	Runnable run = returnError;
    	// The squad is read into leidos here and put in jugadores on the UI thread, which the taps
    	// and drags walk. After any failure it is empty rather than the previous squad.
    	ArrayList<JugadorMyTeam> leidos = new ArrayList<JugadorMyTeam>();
	    try {
	    	HashMap<String, String> values = new HashMap<String, String>();
            values.put("model", Utils.getDeviceName() );
            values.put("fantasytoken", token);
            values.put("activity", "myteam");
	    	// The current time in this pattern is appended as tx, so each request URL differs.
	    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMddHHmmss");
	        JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx?tx=" + sdf1.format(Calendar.getInstance().getTime()), "POST", values);
	        
	        // A reply other than "OK" leaves run as returnError and keeps the header fields from
	        // the last load.
	        String respuesta = json.get("resultado").toString();
	        
			if (respuesta.equalsIgnoreCase("OK")) {
				
				jsonarray = json.getJSONArray("jugadores");
				
				teamName = json.getString("nombreequipo");
				
				wildcard = json.getInt("wildcard");
				
				bank = json.getDouble("banco");
				
				availableTransfers = json.getInt("availabletransfers");
				
				ptsdesc = json.getDouble("ptsdesc");
				
				estado = json.getInt("estado");
				
				nombreJornada = json.getString("jornada");
				
				
				// Only a squad of exactly 15 is accepted. An empty list means the round is
				// updating or there is no team yet, and any other count is treated as an error.
				switch (jsonarray.length()) {
					case 0:
						if (estado == 2)
						{
							run = returnUpdating;
						}
						else
						{
							run = returnNoTeam;
						}
						
						break;
					case 15:
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jugador = jsonarray.getJSONObject(i);
							
							leidos.add(new JugadorMyTeam(jugador.getInt("idjugador"), jugador.getString("nombre"), 
									jugador.getString("apellido"), jugador.getInt("posicion"), jugador.getString("sobrenombre"),
									jugador.getDouble("precio"), jugador.getDouble("puntos"), jugador.getInt("numero"), 
									jugador.getString("equipo"), jugador.getInt("estado"), jugador.getString("nombreEquipo"), 
									getApplicationContext(), jugador.getString("path"), dm, jugador.getBoolean("capitan"),
									jugador.getBoolean("titular"), jugador.getInt("subsorder")));
						}
						
						run = returnRes;
						break;
					default:
						run = returnError;
						break;
				}
	
			}
			
	    } catch (Exception ex) {
	    	// Any network or parsing failure ends in returnError. Header fields already read
	    	// before the failure keep their new values.
	    	ex.printStackTrace();
	    	run = returnError;
       	 }

	    // With no list to fill, the chosen runnable is posted as is, and returnRes then only
	    // dismisses the dialog.
	    runOnUiThread(jugadores == null ? run : Utils.mostrar(jugadores, leidos, null, run));
	
	}
	
	/**
	 * Shown while the round is closed. Its dismiss listener is this activity, so closing it also
	 * closes the progress dialog and the screen.
	 */
	private Runnable returnUpdating = new Runnable() {
		
		public void run() {
			
			HelpDialog dialog = new HelpDialog(MyTeam.this, MyTeam.this, R.layout.dialog_updating);
			dialog.setOnDismissListener(MyTeam.this);
			dialog.setTitle("Jornada Cerrada");
			dialog.show();

		}
		
	};

	/**
	 * Rebuilds the pitch from jugadores on the UI thread: header labels, per-player icons and
	 * listeners, then one view per player in its line or on the bench.
	 */
	private Runnable returnRes = new Runnable() {
    	
    	public void run() {
    		if (jugadores != null && jugadores.size() > 0) {
    			
    			DecimalFormat df = new DecimalFormat("0.00");
    			
	    		LinearLayout llPorteros = (LinearLayout)findViewById(R.id.ll_porteros);
				LinearLayout llDefensas = (LinearLayout)findViewById(R.id.ll_defensas);
				LinearLayout llVolantes = (LinearLayout)findViewById(R.id.ll_volantes);
				LinearLayout llDelanteros = (LinearLayout)findViewById(R.id.ll_delanteros);
				LinearLayout llSuplentes = (LinearLayout)findViewById(R.id.ll_suplentes);
				
			    TextView tvBank = (TextView)findViewById(R.id.tv_bank);
			    TextView tvTransfers = (TextView)findViewById(R.id.tv_transfers);
			    Double tPrecio = 0.0;
			    TextView tvPrecio = (TextView)findViewById(R.id.tv_precio);
			    TextView tvPtsDesc = (TextView)findViewById(R.id.tv_ptsdesc);
			    
			    tvPtsDesc.setText("Desc: " + Double.toString(ptsdesc));
			    
			    // All five lines are emptied first, so the previous views are not left on the
			    // pitch and each player is added once.
			    llPorteros.removeAllViews();
			    llDefensas.removeAllViews();
			    llVolantes.removeAllViews();
			    llDelanteros.removeAllViews();
			    llSuplentes.removeAllViews();
			    
			    tvBank.setText("$" + df.format(bank));
			    
			    // Exactly one colour applies, for example 2 is green, 0 is yellow and -1 is red.
			    if (availableTransfers > 0)
			    {
			    	tvTransfers.setTextColor(Color.GREEN);
			    	tvPtsDesc.setTextColor(Color.GREEN);
			    }
			    if (availableTransfers == 0)
			    {
			    	tvTransfers.setTextColor(Color.YELLOW);
			    	tvPtsDesc.setTextColor(Color.YELLOW);
			    }
			    if (availableTransfers < 0)
			    {
			    	tvTransfers.setTextColor(Color.RED);
			    	tvPtsDesc.setTextColor(Color.RED);
			    }
			    
			    tvTransfers.setText("Transfers: " + Integer.toString(availableTransfers));
			    
			    for (JugadorMyTeam jr : jugadores)
			    {
			    	
			    	jr.setOnLongClickListener(new MyLongClickListener());
			    	
			    	// Sums all players' prices into the team value shown at the end.
			    	tPrecio = tPrecio + jr.getPrecio();
			    	
			    	TextView tvPrecioJugador = (TextView) jr.findViewById(R.id.tv_pts);
			    	tvPrecioJugador.setText("$" + Double.toString(jr.getPrecio()));
			    	
			    	// Depends only on the team's wildcard field. invalidateOptionsMenu makes
			    	// onCreateOptionsMenu read the new flag.
			    	if (wildcard == 0)
			    	{
			    		
			    		Wildcard = true;
			    		invalidateOptionsMenu();
			    		
			    	}
			    	else
			    	{
			    		Wildcard = false;
			    		invalidateOptionsMenu();
			    	}
			    	
			    	ImageView iCapitan = (ImageView) jr.findViewById(R.id.iv_capitan);
			    	ImageView iEstado = (ImageView) jr.findViewById(R.id.iv_estado);
			    	
			    	if (jr.isCapitan())
			    	{
			    		iCapitan.setVisibility(View.VISIBLE);
			    	}
			    	else
			    	{
			    		iCapitan.setVisibility(View.GONE);
			    	}
			    	
			    	// The player's status, distinct from the field of the same name. Values 1 to 3
			    	// show an icon, 0 hides it, and any other value keeps the visibility and
			    	// clears the image.
			    	int estado = jr.getEstado();
			    	
			    	Drawable d = null;
			    	
			    	switch (estado)
			    	{
			    	case 0:
			    		iEstado.setVisibility(View.GONE);
			    		break;
			    	case 1:
			    		iEstado.setVisibility(View.VISIBLE);
			    		// The drawable is resolved by resource name through getIdentifier.
			    		d = getResources().getDrawable(getResources().getIdentifier("drawable/ic_suspended", null, getPackageName()));
			    		break;
			    	case 2:
			    		iEstado.setVisibility(View.VISIBLE);
			    		d = getResources().getDrawable(getResources().getIdentifier("drawable/ic_injured", null, getPackageName()));
			    		break;
			    	case 3:
			    		iEstado.setVisibility(View.VISIBLE);
			    		d = getResources().getDrawable(getResources().getIdentifier("drawable/ic_notavailable", null, getPackageName()));
			    		break;
			    	}
			    	
			    	iEstado.setImageDrawable(d);
			    	
			    	// The long click listener is attached on every version, but drags can only
			    	// land where this listener exists.
			    	if (versionOk)
			    	{
			    		jr.setOnDragListener(new MyDragListener());
			    	}
			    	
			    	jr.setOnClickListener(MyTeam.this);
			    	
			    	// Starters go to the line given by posicion 0 to 3, and a starter with any
			    	// other position is not placed. Every non-starter goes to the bench.
			    	if (jr.isTitular())
			    	{
			    	
				    	switch (jr.getPosicion()) {
							case 0:
								llPorteros.addView(jr);
								break;
							case 1:
								llDefensas.addView(jr);
								break;
							case 2:
								llVolantes.addView(jr);
								break;
							case 3:
								llDelanteros.addView(jr);
								break;
				    	}
			    	}
			    	else    			
			    	{
			    		llSuplentes.addView(jr);
			    	}
				}
			    
			    // bubble passes until the substitutes stand in their subsorder
			    for(int pasada = 1; pasada < llSuplentes.getChildCount(); pasada++)
			    for(int i = 0; i < llSuplentes.getChildCount() - 1; i++)
			    {
			    	
			    	// Example: bench subsorders 3, 1, 2. The first pass moves 1 before 3 and then
			    	// 2 before 3, giving 1, 2, 3. Moving child i+1 to index i swaps the pair.
			    	int subs1 = ((JugadorMyTeam)llSuplentes.getChildAt(i)).getSubsorder();
			    	int subs2 = ((JugadorMyTeam)llSuplentes.getChildAt(i + 1)).getSubsorder();
			    	
			        if(subs1 > subs2)
			        {
			        	JugadorMyTeam jr = (JugadorMyTeam)llSuplentes.getChildAt(i+1);
			            llSuplentes.removeViewAt(i+1);
			            llSuplentes.addView(jr, i);		        
			        }
			    }
			    
			    tvPrecio.setText("$" + df.format(tPrecio));
	    		
			}
    		
			// Runs even when nothing was laid out, so the load's progress dialog always closes.
			m_ProgressDialog.dismiss(); 
    	}
    
    };
    
    /**
     * The user has no team: opens team creation and closes this screen.
     */
    private Runnable returnNoTeam = new Runnable() {
    	
    	public void run() {
    		m_ProgressDialog.dismiss(); 
    		invokeActivity(CreateTeam.class, "Crear Equipo", R.drawable.ic_myteam);
    		finish();
    	}
    
    };
    
    /**
     * Shows the retry panel so the user can repeat startUp.
     */
    private Runnable returnError = new Runnable() {
    	
    	public void run() {
    		Toast toasty = Toast.makeText(getApplicationContext(), "Error Conectando al servidor", Toast.LENGTH_SHORT);
    		m_ProgressDialog.dismiss();
    		toasty.show();
    		llError.setVisibility(View.VISIBLE);
    	}
    
    };
    
    
    private Runnable viewMyTeamPlayers;
    

    /**
     * Settings opens Configuracion. The wildcard item asks for confirmation, and "Si" calls
     * enableWildCard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, Configuracion.class));
            return true;
        }
        
        if (id == R.id.action_comodin)
        {
        	
        	builder.setMessage(getString(R.string.wildcard_dialog_message)).setPositiveButton("Si", dialogClickListener)
    	    .setNegativeButton("No", dialogClickListener).show();
        	
    		return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Set by returnRes from the wildcard field and read each time the menu is rebuilt.
     */
    boolean Wildcard = false;

    /**
     * The wildcard item is enabled only while the Wildcard flag is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.myteam, menu);
        
        if (Wildcard)
        {
        	menu.findItem(R.id.action_comodin).setEnabled(true);
        }
        else
        {
        	menu.findItem(R.id.action_comodin).setEnabled(false);
        }
        
        return true;
    }
    
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	enableWildCard();
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            break;
	        }
	    }
	};
    
    /**
     * Asks the server to swap the bench order of two outfield substitutes, then reloads the squad
     * on the same worker thread. That reload's result runnable dismisses the dialog opened here.
     */
    private void switchSubsOrder(final int a, final int b)
    {
    	Runnable switchSubsOrder = new Runnable(){
    		
    		public void run() {
    			String resultado = "";

    	    	try {
    	    		HashMap<String, String> values = new HashMap<String, String>();
    	            values.put("model", Utils.getDeviceName() );
    	            
    	            values.put("fantasytoken", token);
    	            values.put("activity", "changeSubsOrder");
    	            values.put("playera", Integer.toString(a));
    	            values.put("playerb", Integer.toString(b));
    	    		
    				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", values);
    				
    				resultado = json.getString("resultado");
    				
    				
    				getData(username, token);
    	        	
    			} catch (Exception ex) {
    				runOnUiThread(returnError);
    		    }
    		}
    		
    	};
    	
    	startRunnable(switchSubsOrder, "Actualizando equipo");

    }
    
    /**
     * Asks the server to use the wildcard, then reloads the squad and toasts a text for the reply
     * code.
     */
    private void enableWildCard()
    {
    	Runnable enableWildCard = new Runnable(){
    		
    		public void run() {
    			String resultado = "";
    			int ans = 0;

    	    	try {
    	    		HashMap<String, String> values = new HashMap<String, String>();
    	            values.put("model", Utils.getDeviceName() );
    	            
    	            values.put("fantasytoken", token);
    	            values.put("activity", "setwildcard");
    	    		
    				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", values);
    				
    				resultado = json.getString("resultado");
    				
    				// The code comes with an "E" that is removed before parsing, for example "E1"
    				// becomes 1, "Wildcard ya utilizado". A non-numeric reply throws and ends in
    				// returnError.
    				resultado = resultado.replace("E", "");
    				
    				ans = Integer.parseInt(resultado);
    				
    				switch (ans) {
	    		        case 0:
	    		        	resultado = "Wildcard Activado";
	    		            break;
	    		        case 1:
	    		        	resultado = "Wildcard ya utilizado";
	    		            break;
	    		        case 2:
	    		        	resultado = "Error de sistema";
	    		            break;
	    		        case 3:
	    		        	resultado = "No se puede usar en esta jornada";
	    		            break;
	    		        // An unknown code leaves an empty text, so the toast that follows is
	    		        // blank.
	    		        default:
	    		        	resultado = "";
	    		            break;
    		        }
    				
    				// The reload comes before the message, and its returnRes refreshes the
    				// Wildcard flag and the menu.
    				getData(username, token);
    				
    				showMessage(resultado);
    	        	
    			} catch (Exception ex) {
    				runOnUiThread(returnError);
    		    }
    		}
    		
    	};
    	
    	startRunnable(enableWildCard, "");
    }
    
    /**
     * Sets the captain on the server, then reloads the squad on the same worker thread.
     */
    private void setCaptain(final int playerid)
    {
    	Runnable setCaptain = new Runnable(){
    		
    		public void run() {
    			String resultado = "";

    	    	try {
    	    		HashMap<String, String> values = new HashMap<String, String>();
    	            values.put("model", Utils.getDeviceName() );
    	            values.put("username", username);
    	            values.put("fantasytoken", token);
    	            values.put("activity", "setcaptain");
    	            values.put("playerid", Integer.toString(playerid));
    	    		
    				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", values);
    				
    				resultado = json.getString("resultado");
    				
    				getData(username, token);
    	        	
    			} catch (Exception ex) {
    				runOnUiThread(returnError);
    		    }
    		}
    		
    	};
    	
    	startRunnable(setCaptain, "");
    }
    
    /**
     * Sends one substitution, playerin from the bench and playerout from the starters, then
     * reloads. Drag handlers may already have moved the views, and the reload replaces them with
     * the server's squad.
     */
    private void makeSubstitution(final int playerin, final int playerout)
    {
    	Runnable substitution = new Runnable(){
    		
    		public void run() {
    			String resultado = "";

    	    	try {
    	    		HashMap<String, String> values = new HashMap<String, String>();
    	            values.put("model", Utils.getDeviceName() );
    	            values.put("username", username);
    	            values.put("fantasytoken", token);
    	            values.put("activity", "substitution");
    	            values.put("playerin", Integer.toString(playerin));
    	            values.put("playerout", Integer.toString(playerout));
    	    		
    				JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", values);
    				
    				resultado = json.getString("resultado");
    				
    				getData(username, token);
    	        	
    			} catch (Exception ex) {
    				runOnUiThread(returnError);
    		    }
    		}
    		
    	};
    	
    	startRunnable(substitution, "Ejecutando sustitucion");
    }
	
	/**
	 * Lets worker threads show a toast by posting it to the UI thread.
	 */
	private void showMessage(final String message)
	{

		Runnable returnRes = new Runnable() {
	    	
	    	public void run() {
	    		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	    	}
	    
	    };
	    
	    runOnUiThread(returnRes);

	}
	
	/**
	 * Called from the UI thread. A runnable that the worker posts cannot run before this method
	 * returns, so m_ProgressDialog is assigned before any result runnable dismisses it.
	 */
	private void startRunnable(Runnable run, String type)
	{
		Thread thread =  new Thread(null, run, "MagentoBackground");
		thread.start();
		m_ProgressDialog = MyProgressDialog.ctor(this);
		m_ProgressDialog.show();
	}
	
	/**
	 * Attached to every player view from Honeycomb on. It highlights the player under the drag
	 * and, on a drop, chooses the swap from the lines the dragged player and the target sit in.
	 */
	class MyDragListener implements View.OnDragListener {
		Drawable enterShape = getResources().getDrawable(R.drawable.destination);
		/**
		 * Null clears the background when the drag leaves or ends.
		 */
		Drawable normalShape = null;

		@SuppressWarnings("deprecation")
		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				v.setBackgroundDrawable(enterShape);
				break;
			case DragEvent.ACTION_DRAG_EXITED:        
				v.setBackgroundDrawable(normalShape);
				break;
			// Local state is the dragged player set in MyLongClickListener.startDrag. owner is the
			// line it was dragged from, and container is the line of the player it was dropped on.
			case DragEvent.ACTION_DROP:
				JugadorMyTeam view = (JugadorMyTeam) event.getLocalState();
				ViewGroup owner = (ViewGroup) view.getParent();
				LinearLayout container = (LinearLayout) v.getParent();
				
				JugadorMyTeam j = (JugadorMyTeam)v;

				// Dropping a player on itself only clears the highlight.
				if (view.getIdJugador() != j.getIdJugador())
				{
					switch (owner.getId()) {

						case R.id.ll_porteros:

							// goalkeepers can only be swapped with the substitute goalkeeper
					    	if (container.getId() == R.id.ll_suplentes && view.getPosicion() == j.getPosicion()) {
					    		
						    	// The views swap at once: the bench goalkeeper goes to the front
						    	// of the goalkeeper line and the dragged one to the front of the
						    	// bench. The request then makes it final.
						    	for (JugadorMyTeam j2 : jugadores) {
						    		
						    		if (j2.getPosicion() == 0 && !j2.isTitular()) {
						    			
						    			j2.setTitular(true);
						    			
						    			container.removeView(j2);
						    			
						    			owner.addView(j2, 0);
						    			
						    		}
						    		
						    		if (j2.getIdJugador() == view.getIdJugador()) {
						    			j2.setTitular(false);
						    			
						    			owner.removeView(j2);
						    			
						    			container.addView(j2, 0);
						    			
						    		}
						    		
						    	}
						    	
					    		makeSubstitution(j.getIdJugador(), view.getIdJugador());
					    		
					    	}

							break;
						case R.id.ll_suplentes:
							
							// Within the bench, only two outfield substitutes swap order, and
							// goalkeepers keep their place.
							if (container.getId() == R.id.ll_suplentes)
							{
								if (view.getPosicion() != 0 && j.getPosicion() != 0)
								{
									switchSubsOrder(view.getIdJugador(), j.getIdJugador());
								}
								
							}
							else
							{
								// A bench goalkeeper may only replace the starting goalkeeper, and
								// a bench outfielder only an outfield starter. Other pairings are
								// ignored.
								if (container.getId() == R.id.ll_porteros && view.getPosicion() == 0)
								{
									
									makeSubstitution(view.getIdJugador(), j.getIdJugador());
								}
								
								if (container.getId() != R.id.ll_porteros && view.getPosicion() != 0)
								{
									
									// The incoming player's position is the origin and the
									// target's line loses a player, for example a forward for one
									// of four midfielders passes.
									if (validarformacion(view.getPosicion(), j.getPosicion()))
									{
										makeSubstitution(view.getIdJugador(), j.getIdJugador());
									}
								}
							}

							break;
						default:

				    		// Dragging a starting outfielder onto a bench outfielder. The bench
				    		// player takes the starter's place and the starter takes the bench
				    		// player's slot.
				    		if (container.getId() == R.id.ll_suplentes) {
				    			
				    			int subs = 0;
				    			Boolean hayCambio = false;
					    		
					    		for (JugadorMyTeam j2 : jugadores) {
					    			
					    			// Matches the drop target in jugadores. A bench goalkeeper
					    			// never matches, so dropping on it does nothing.
					    			if (j2.getPosicion() != 0 && !j2.isTitular() && j2.getIdJugador() == j.getIdJugador())
					    			{
					    				subs = j2.getSubsorder();
					    				
					    				switch (j2.getPosicion())
					    				{
						    				case 1:
						    					// validarformacion takes the bench player's position
						    					// as origin and the dragged starter's line as the
						    					// one that shrinks. The bench player is added at the
						    					// end of its own line.
						    					if (validarformacion(j2.getPosicion(), view.getPosicion()))
						    					{
						    						container.removeView(j2);
									    			
									    			j2.setTitular(true);
									    			
									    			LinearLayout defCont = (LinearLayout) findViewById(R.id.ll_defensas);
									    			
									    			defCont.addView(j2);
									    			
									    			hayCambio = true;
						    					}
						    					
						    					break;
						    				case 2:
						    					
						    					if (validarformacion(j2.getPosicion(), view.getPosicion()))
						    					{
						    						container.removeView(j2);
									    			
									    			j2.setTitular(true);
									    			
									    			LinearLayout volCont = (LinearLayout) findViewById(R.id.ll_volantes);
									    			
									    			volCont.addView(j2);
									    			
									    			hayCambio = true;
						    					}
						    					
						    					break;
						    				case 3:
						    					
						    					if (validarformacion(j2.getPosicion(), view.getPosicion()))
						    					{
						    						container.removeView(j2);
									    			
									    			j2.setTitular(true);
									    			
									    			LinearLayout delCont = (LinearLayout) findViewById(R.id.ll_delanteros);
									    			
									    			delCont.addView(j2);
									    			
									    			hayCambio = true;
						    					}
						    					
						    					break;
					    				}
					    				
					    			}
					    			
					    		}
					    		
					    		if (hayCambio)
					    		{
					    			for (JugadorMyTeam j3 : jugadores) {
					    				
					    				if (j3.getIdJugador() == view.getIdJugador())
					    				{
					    					j3.setTitular(false);
					    					j3.setSubsorder(subs);
					    					
					    					owner.removeView(j3);
					    					
					    					// Example: dragging a starting midfielder onto the
					    					// bench defender with subsorder 2 puts the midfielder
					    					// at bench index 2 and gives it that subsorder.
					    					container.addView(j3, subs);
					    				}
					    				
					    			}
					    			
					    			makeSubstitution(j.getIdJugador(), view.getIdJugador());
					    		}
					    			
					    	}
					    	
					    	break;
					}
				}
				else
				{
					v.setBackgroundDrawable(normalShape);
				}
				
				break;
			// Every listening view gets this event and clears its own highlight, then falls
			// through to the break.
			case DragEvent.ACTION_DRAG_ENDED:    
				v.setBackgroundDrawable(normalShape);   
			default:
				break;
			}
			// Answering true, including to ACTION_DRAG_STARTED, keeps this view receiving the
			// later events of the drag.
			return true;
		}
	}
	
	/**
	 * Starts a drag from a player view when drag and drop is available. Both branches return
	 * false.
	 */
	private class MyLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			
			if (versionOk)
			{
			    ClipData data = ClipData.newPlainText("", "");
			    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			    // The view itself is the local state that the drop handler reads with
			    // getLocalState.
			    v.startDrag(data, shadowBuilder, v, 0);

			    return false;	
			}
			else
			{
				return false;
			}
			
		}
	}
	
	/**
	 * The origin argument is the incoming player's position and the destination argument is the
	 * line losing a player. A swap within one position always passes. Otherwise the losing line
	 * must keep 3 defenders, 3 midfielders or 1 forward after losing one. Example: 4 defenders
	 * gives 3, which passes, and 3 gives 2, which fails. Any other destination, including 0,
	 * passes.
	 */
	boolean validarformacion(int oPosicion, int dPosicion) {

		LinearLayout defCont = (LinearLayout) findViewById(R.id.ll_defensas);

		LinearLayout volCont = (LinearLayout) findViewById(R.id.ll_volantes);

		LinearLayout delCont = (LinearLayout) findViewById(R.id.ll_delanteros);

		if (oPosicion != dPosicion) {
			switch (dPosicion) {
				case 1:

					if ((defCont.getChildCount() - 1) < 3) {
						return false;
					}

					break;
				case 2:

					if ((volCont.getChildCount() - 1) < 3) {
						return false;
					}

					break;
				case 3:

					if ((delCont.getChildCount() - 1) < 1) {
						return false;
					}

					break;
			}
		}

		return true;
	}
	
	/**
	 * Reads the URL's content as a stream and decodes it into a drawable named by saveFilename. It
	 * returns null on a bad URL or an I/O error.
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
	
	public Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		// URL.getContent opens the connection and returns the handler's content object.
		Object content = url.getContent();
		return content;
	}

	/**
	 * Set as dismiss listener on the "Jornada Cerrada" dialog: closing it closes the progress
	 * dialog and leaves the screen.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		m_ProgressDialog.dismiss();
		finish();
	}

}
