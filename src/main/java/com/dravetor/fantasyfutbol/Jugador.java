/*
 * Builds a custom view for one player card. The constructor stores the player data, sizes the card
 * to a fifth of the shorter screen side and inflates a layout that shows the number, nickname and
 * points. An AsyncTask fetches the jersey image off the UI thread. It reuses a PNG cached in
 * app-private storage and downloads it from the server only when the file is absent, falling back
 * to a bundled "empty" drawable when loading fails. Touch and key dispatch are intercepted so that
 * the one stored listener fires on a touch release or on a center or enter key release.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Jugador extends RelativeLayout {

	/**
	 * Set on the background thread by getJersey and read in onPostExecute on the UI thread.
	 */
	Drawable jersey;
	private ConstraintLayout contenedor;
	private int idJugador;
	private String nombre;
	private String apellido;
	private int posicion;
	private String sobrenombre;
	private double precio;
	private double puntos;
	private int numero;
	private String equipo;
	private int estado;
	private String nombreEquipo;
	/**
	 * Lowercased and appended to the team key to form the cache file name, so one team can have a
	 * separate cached file for each path value.
	 */
	private String path="";
    public DisplayMetrics dm;


	private ImageLoader imageLoader;
	ImageView iv_camisa;
	private int width;
	public Context context;
    /**
     * Kept here instead of in the View's own listener slot, so the base View's click handling
     * never sees it and only the dispatch overrides call it.
     */
    private OnClickListener listener;
    public Jugador(int idJugador, String nombre, String apellido, int posicion, String sobrenombre, double precio,
                   double puntos, int numero, String equipo, int estado, String nombreEquipo, Context context, DisplayMetrics dm, String path) {
        super(context);

        this.dm=dm;
        // Card width is a fifth of the shorter screen side in either orientation; for 1080x1920
        // both orientations give 1080 / 5 = 216 px.
        width=(dm.widthPixels > dm.heightPixels) ? dm.heightPixels / 5 : dm.widthPixels / 5;
        this.context=context;
        setClickable(true);
        setEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.idJugador=idJugador;

		this.nombre = nombre;
		this.apellido = apellido;
		this.posicion = posicion;
		this.sobrenombre = sobrenombre;
		this.precio = precio;
		this.puntos = puntos;
		this.numero = numero;
		this.equipo = equipo;
		this.estado = estado;
		this.nombreEquipo = nombreEquipo;
		this.path=path;

		// Must come before the width is applied because initView assigns contenedor; a subclass's
		// initView override also runs here, before the subclass's own fields are set.
		initView();
		contenedor.getLayoutParams().width=width;
	}

	/**
	 * Delegate touch event dispatch
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Fires on every release, including the end of a drag, and the event is still passed on so
		// children keep receiving it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Fire onClick receiver
			if (listener != null) {
				listener.onClick(this);
			}
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Delegate key event dispatch - important for compatibility with keyboards
	 * etc.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// Only the release of center or enter triggers, so a held key fires once.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
					|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Fire onClick receiver
				if (listener != null) {
					listener.onClick(this);
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Set an OnClickListener.
	 *
	 * Jugador detects touches and key presses and performs the same action
	 * on either an onTouch or onKeyUp.
	 *
	 * @param listener the listener to notify
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Replaces any earlier listener; null turns the click callbacks off.
		this.listener = listener;
	}


	/**
	 * Returns null when the URL can't be opened or decoded, since every exception is caught and
	 * printed.
	 */
	private  Bitmap downloadImageBitmap(String imageUrl) {
		Bitmap bm = null;
		try {
			InputStream is = new URL(imageUrl).openStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Writes a private file and overwrites any earlier one. A null bitmap, from a failed
	 * download, writes no file, so the next load tries again. Failures are only logged.
	 */
	public  void saveImage(Context context, Bitmap bitmap, String nombreArchivo) {
		if (bitmap == null)
			return;
		try
		{
			FileOutputStream out = context.openFileOutput(nombreArchivo, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.d("saveImage", "Exception 2, Something went wrong!");
			e.printStackTrace();
		}
	}

	public  Bitmap loadImageBitmap(Context context, String nombreArchivo) {
		// Resolved by name at runtime; this drawable is the fallback when the cached file is
		// missing or unreadable.
		int id= context.getResources().getIdentifier(
				"drawable/empty", null, context.getPackageName());

		BitmapDrawable d =  (BitmapDrawable) context.getResources().getDrawable(id);
		Bitmap bmp = d.getBitmap();
		// Kept apart from bmp because decodeStream can overwrite bmp with null, and the fallback
		// then comes from b; if the file can't be opened, bmp keeps the fallback bitmap.
		Bitmap b=d.getBitmap();

		try {
			FileInputStream in = context.openFileInput(nombreArchivo);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
		} catch (Exception e) {
			Log.d("saveImage", "Exception 3, Something went wrong!");
			e.printStackTrace();
		}

		if (bmp != null)
			return bmp;
		else
			return b;
	}

	private void getJersey() {

		Bitmap scaledBitmap=null;
		// The cache name is team plus path, lowercased, so team "ABC" with an empty path gives
		// "abc.png"; the download URL uses only the team, so every path value of one team caches
		// the same server image.
		String nombreArchivo=getEquipo().toLowerCase() + getPath().toLowerCase()+".png";

		//Download image from server and store in local path
		try {
			File archivo = context.getFileStreamPath(nombreArchivo);
			// A cache hit skips the network entirely, and this method never refreshes a file that
			// already exists.
			if (!archivo.exists())
			{
				Bitmap b= downloadImageBitmap(Utils.BASEURL + "img/camisetas/"+getEquipo().toLowerCase()+".png");
				saveImage(context,b,nombreArchivo);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}

		//Load image to control
		Bitmap bm=loadImageBitmap(context,nombreArchivo);
		Resources res = getResources();

		// creating a drawable using
		// Bitmap and Resource object.
		scaledBitmap = Bitmap.createScaledBitmap(bm, (int)(width*0.8), (int)(width*0.8), true);
		jersey = new BitmapDrawable(res, scaledBitmap);
	}

	class DownLoadTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs getJersey off the UI thread because it may do network and file I/O.
		 */
		protected Void doInBackground(Void... arg0) {
			getJersey();
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs back on the UI thread, where the ImageView may be touched.
			iv_camisa.setImageDrawable(jersey);
		}
	}
	protected void initView() {
		View view = inflate(context, R.layout.jugador_dreamteam, null);
		contenedor = (ConstraintLayout) view.findViewById(R.id.RLContenedor);
		TextView tvNumero = (TextView) view.findViewById(R.id.tv_numero);
		// Number text size scales with the card width: 0.12 * 216 = 25.92.
		tvNumero.setTextSize( (float) (.12*width));
		TextView tvNombre = (TextView) view.findViewById(R.id.tv_nombre);
		TextView tvPuntos = (TextView) view.findViewById(R.id.tv_pts);
		iv_camisa = (ImageView)view.findViewById(R.id.iv_camisa);

		// Started before the text is filled in, so the card shows its text first and the jersey
		// appears later through onPostExecute.
		new DownLoadTask().execute();

		tvNumero.setTextColor(Color.GRAY);
		tvPuntos.setText(Double.toString(getPuntos()));
	    tvNombre.setText(getSobrenombre());
		tvNumero.setText(Integer.toString(getNumero()));
		// inflate was given no parent, so the layout joins this view only here.
		addView(view);
	}
	public int getIdJugador() {
		return idJugador;
	}

	public void setIdJugador(int idJugador) {
		this.idJugador = idJugador;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public String getSobrenombre() {
		return sobrenombre;
	}

	public void setSobrenombre(String sobrenombre) {
		this.sobrenombre = sobrenombre;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	public double getPuntos() {
		return puntos;
	}

	public void setPuntos(double puntos) {
		this.puntos = puntos;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getEquipo() {
		return equipo;
	}

	public void setEquipo(String equipo) {
		this.equipo = equipo;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public String getNombreEquipo() {
		return nombreEquipo;
	}

	public void setNombreEquipo(String nombreEquipo) {
		this.nombreEquipo = nombreEquipo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


}
