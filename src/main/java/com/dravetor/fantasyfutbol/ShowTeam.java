/*
 * Shows another user's fantasy team and lets the viewer challenge that user. onCreate reads the
 * team to show from the intent and the stored username and token, then starts a background thread.
 * That thread posts a "showteam" request and parses the reply into TeamData and a list of
 * JugadorMyTeam views. Results return to the UI thread through returnRes or returnError, which
 * close the progress dialog opened in onCreate. Either challenge button asks for confirmation,
 * then sends an "enviarreto" request on its own thread.
 */
package com.dravetor.fantasyfutbol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ShowTeam extends MyAppCompatActivity {

	TextView tvTeamName;
	TextView tvUsuario;
	TextView tvPuntos;
	TextView tvRanking;
	Button btnRetar;
	Button btnRetar2;
	RelativeLayout rlNoData;
	MLRoundedImageView ivFoto;
	private SharedPreferences settings;
	private String username;
	/**
	 * Filled by getData on the worker thread and read by returnRes on the UI thread; returnRes is
	 * posted only after the fill loop ends, so it sees the complete list.
	 */
	private ArrayList<JugadorMyTeam> jugadores = null;
	private JSONArray jsonarray = null;
	private JSONParser jParser = new JSONParser();
	private TeamData team = new TeamData();
	private DisplayMetrics dm;
	private LinearLayout cancha;
	private Drawable drw;
	private String eqfav;
	private String teamToShow;
	private String token;

	private MyProgressDialog m_ProgressDialog = null;
	ImageLoader imageLoader=null;
	/**
	 * Shared by both challenge buttons; the request starts only after the user taps "Si", and runs
	 * on a new thread so the network call stays off the UI thread.
	 */
	View.OnClickListener sendReto = new View.OnClickListener() {
		public void onClick(View v) {

			String message = "Estas enviando un reto al usuario: " + teamToShow + " \r\n \ufffdConfirmar envio? ";

			AlertDialog.Builder b = new AlertDialog.Builder(ShowTeam.this);

			b.setTitle("Enviar un reto");
			b.setMessage(message);
			b.setPositiveButton("Si",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Runnable enviarRetoRunnable = new Runnable() {
								public void run() {
									enviarReto();
								}
							};
							Thread thread6 = new Thread(enviarRetoRunnable);
							thread6.start();
						}

					});

			b.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			b.show();

		}

	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_team);
		rlNoData=(RelativeLayout) findViewById(R.id.rlNoData);
		loadAd(R.id.adView);
		teamToShow=getIntent().getStringExtra("teamtoshow");
		ReportarEvento("Mostrar equipo: "+teamToShow);
		
		this.tvTeamName=(TextView) this.findViewById(R.id.tvTeamName);
		this.tvUsuario=(TextView) this.findViewById(R.id.tvUsuario);
		this.tvPuntos=(TextView) this.findViewById(R.id.tvPuntos);
		this.tvRanking=(TextView) this.findViewById(R.id.tvRanking);
		this.ivFoto=(MLRoundedImageView) this.findViewById(R.id.ivFoto);
		this.btnRetar=(Button) this.findViewById(R.id.btnRetar);
		this.btnRetar2=(Button) this.findViewById(R.id.btnRetar2);
		this.btnRetar.setOnClickListener(sendReto);
		this.btnRetar2.setOnClickListener(sendReto);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		this.cancha=(LinearLayout) this.findViewById(R.id.cancha);
		imageLoader=new ImageLoader(this.getApplicationContext());
		settings = this.getSharedPreferences("FFSVData", MODE_PRIVATE);
		  // Defaults to true when the key is absent; when it is false, username and token stay
		  // null and are put into the request maps as null values.
		  Boolean usarCredenciales=settings.getBoolean("ffsvcredentials", true);
		  if (usarCredenciales)
		  {
		   this.username=settings.getString("fantasyusername", "");
		   this.token=settings.getString("fantasyToken", "");
		  }
		  // Created before the worker thread starts because getData clears and appends to it
		  // without checking for null.
		  this.jugadores=new ArrayList<JugadorMyTeam>();
		  
		  this.tvUsuario.setText(this.teamToShow);
		  Runnable showTeam=new Runnable(){
				
				public void run() {
					
					getData();
				}
			};
			Thread thread2=new Thread(null,showTeam,"MagentoBackground");
			thread2.start();
			// returnRes and returnError are posted to the UI thread, which is busy running
			// onCreate, so neither can dismiss this dialog before show() has run.
			m_ProgressDialog = MyProgressDialog.ctor(ShowTeam.this);
			m_ProgressDialog.show();


	}



	/**
	 * Runs on a worker thread and sends the token and the challenged user, but not the username
	 * that getData sends. Only an "OK" result shows a toast; any other result does nothing. An
	 * exception posts returnError, which shows the data-loading error text.
	 */
	private void enviarReto()
	{
		try
		{
			

			JSONParser jParser=new JSONParser();
			HashMap<String, String> parametros=new HashMap<String, String>();
			parametros.put("model",Utils.getDeviceName());
			parametros.put("fantasytoken",this.token);
			parametros.put("activity","enviarreto");
		    parametros.put("retado",teamToShow);
			  
			JSONObject json=jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", parametros);

			// A null response or a missing "resultado" key throws here and is handled by the catch
			// below.
			String res = json.get("resultado").toString();
			if (res.equalsIgnoreCase("OK"))
			{ 
				runOnUiThread(retoEnviado);
				
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
			 runOnUiThread(returnError);
			 
		}
	}
	
	/**
	 * Runs on the worker thread started in onCreate. It fills team and jugadores from one response
	 * and then posts exactly one of returnRes or returnError. Any missing key in the reply or in a
	 * player entry throws, so no partial result is ever shown.
	 */
	private void getData()
	{
		try
		 {
		  HashMap<String, String> parametros=new HashMap<String, String>();
		  parametros.put("model",Utils.getDeviceName());
		  parametros.put("username",username);
		  parametros.put("fantasytoken",token);
		  parametros.put("activity","showteam");
		  parametros.put("teamtoshow",this.teamToShow);


		  
		  JSONObject json=jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", parametros);

		 String res = json.get("resultado").toString();
		  if (res.equalsIgnoreCase("OK"))
		  {
			// Every key read by getInt, getDouble or getString must be present and convertible, or
			// the whole load goes to returnError.
			this.team.setAvailableTransfers(json.getInt("availabletransfers"));
		   this.team.setBank(json.getDouble("banco"));
		   this.team.setEqfav(json.getString("eqfav"));
		   this.eqfav=json.getString("eqfav");
		   this.team.setGender("");
		   this.team.setTeamName(json.getString("nombreequipo"));
		   this.team.setUserName(this.teamToShow);
		   
		   this.team.setWildcard(json.getInt("wildcard"));
		   this.team.setRanking(json.getInt("rankingjornada"));
		   this.team.setPuntos(json.getInt("puntosjornada"));
		   this.team.setAvatar(json.getString("avatar"));
		   this.jsonarray=json.getJSONArray("jugadores");
			// Cleared so the list holds only the players from this reply.
			this.jugadores.clear();
			for(int i=0;i<this.jsonarray.length();i++)
			{
				JSONObject json_data = this.jsonarray.getJSONObject(i);
				
				 // Each player is built as a view, so it needs the application context and display
				 // metrics besides its JSON fields.
				 this.jugadores.add(new JugadorMyTeam(json_data.getInt("idjugador"),json_data.getString("nombre"),json_data.getString("apellido"),json_data.getInt("posicion"),
						 json_data.getString("sobrenombre"),json_data.getDouble("precio"),json_data.getDouble("puntos"),json_data.getInt("numero"),
						 json_data.getString("equipo"), json_data.getInt("estado"),json_data.getString("nombreEquipo"),this.getApplicationContext(),json_data.getString("path"),
						 this.dm,json_data.getBoolean("capitan"),json_data.getBoolean("titular"),
						 json_data.getInt("subsorder")));
				
							
			 }
			runOnUiThread(returnRes);
		  }
		  else
		  {
		   
		   runOnUiThread(returnError);
		  }
		  
		 } catch (Exception e) {		  
				e.printStackTrace();
		   runOnUiThread(returnError);  
		}
			
	}
	
	  private Runnable retoEnviado = new Runnable() {
			public void run() {
				
				Toast.makeText(getApplicationContext(), "Has enviado un reto al usuario", Toast.LENGTH_SHORT).show();
			}
		};
		/**
		 * Reused by enviarReto, so a failed challenge also shows "Error obteniendo datos" and
		 * calls dismiss on the already-closed dialog.
		 */
		private Runnable returnError = new Runnable() {
			public void run() {
				m_ProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Error obteniendo datos", Toast.LENGTH_SHORT).show();
							}
		};
	  /**
	   * Fills the header, avatar and pitch from team and jugadores. It must run on the UI thread
	   * because it adds the player views to the layout rows.
	   */
	  private Runnable returnRes = new Runnable() {
        public void run() {
        	m_ProgressDialog.dismiss();
    		
    		tvTeamName.setText(team.getTeamName());
    		tvUsuario.setText(team.getUserName());
    		
    		
    		imageLoader.DisplayImage(Utils.BASEURL+"img/avatars/"+team.getAvatar()+".jpg", ivFoto);
    			
    		eqfav=team.getEqfav();
    		
    		// Activity.runOnUiThread runs the action at once when called from the UI thread, so
    		// the background is set before any player is placed.
    		runOnUiThread(UpdateBackground);
    		
    		// With an empty list, rlNoData stays visible and no row is filled.
    		if (jugadores!=null && jugadores.size()>0)
    		{
    			rlNoData.setVisibility(View.GONE);
    			LinearLayout porteros, defensas, volantes, delanteros, suplentes;
    			porteros=(LinearLayout) ShowTeam.this.findViewById(R.id.ll_porteros);
    			defensas=(LinearLayout) ShowTeam.this.findViewById(R.id.ll_defensas);
    			volantes=(LinearLayout) ShowTeam.this.findViewById(R.id.ll_volantes);
    			delanteros=(LinearLayout) ShowTeam.this.findViewById(R.id.ll_delanteros);
    			suplentes=(LinearLayout) ShowTeam.this.findViewById(R.id.ll_suplentes);
    			
    			// Starters go to the row for their position: 0 is goalkeepers, 1 defenders, 2
    			// midfielders, 3 forwards. A starter with any other position value is never added
    			// to the layout; non-starters go to suplentes.
    			for(final JugadorMyTeam tp:jugadores){
    				
    				TextView tv_numero=(TextView) tp.findViewById(R.id.tv_numero);
    				TextView tv_nombre=(TextView) tp.findViewById(R.id.tv_nombre); 
    				TextView tv_pts=(TextView) tp.findViewById(R.id.tv_pts); 				
    				tv_pts.setText(Double.toString(tp.getPuntos()));
    				tv_numero.setText(Integer.toString(tp.getNumero()));
    				tv_nombre.setText(tp.getNombre());
    				ImageView iv_capitan=(ImageView) tp.findViewById(R.id.iv_capitan);
    				if (tp.isCapitan())
    					iv_capitan.setVisibility(View.VISIBLE);
    				else
    					iv_capitan.setVisibility(View.GONE);
    				
    				tp.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						// v is the tapped player view itself, cast back to read the id that
    						// PlayerDetailsDialog receives as "idJugador".
    						JugadorMyTeam j=(JugadorMyTeam) v;
    						int id=j.getIdJugador();
    						Intent i = new Intent(getApplicationContext(), PlayerDetailsDialog.class);
        					i.putExtra("idJugador", id);
        					startActivity(i);
    				
    					}
    				});

    		    	if (tp.isTitular())
    		    	{
    		    		switch (tp.getPosicion()){
    		    		case 0: porteros.addView(tp);break;
    		    		case 1: defensas.addView(tp);break;
    		    		case 2: volantes.addView(tp);break;
    		    		case 3: delanteros.addView(tp);break;
    		    		}
    				
    		    	}
    				else
    				{
    					suplentes.addView(tp);
    					
    				}
    				
    			}
    			
    					
    		}
    		
    		
    		
    		// Points and ranking are set even when no players were returned; for example, 42
    		// points shows as "42pts".
    		tvPuntos.setText(Integer.toString(team.getPuntos())+ "pts");
    		tvRanking.setText("Posicion jornada: "+Integer.toString(team.getRanking()));
        }
     };
     
     /**
      * Draws the pitch background for the favourite team eqfav. setBackground exists only from
      * Jelly Bean on, so older versions use the deprecated setBackgroundDrawable.
      */
     private Runnable UpdateBackground = new Runnable() {
         public void run() {
        	CanchaEq drw=new CanchaEq(getApplicationContext(),dm, eqfav);
         	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
             {                                              
         		cancha.setBackgroundDrawable(drw); 
             }
         	else
             {
         		cancha.setBackground(drw); 
             }
     		
          }
    };
    	


	/**
	 * Loads a drawable from a URL by reading the stream returned by fetch. It returns null when
	 * the URL is malformed or reading fails.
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
	 * Returns whatever URL.getContent yields for the address; ImageOperations treats it as an
	 * InputStream.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        Object content = url.getContent();
        return content;
    }
	


	/**
	 * Ends this activity directly, which returns to the previous screen in the back stack.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
