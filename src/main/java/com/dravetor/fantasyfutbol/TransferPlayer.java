/*
 * Shows a screen for swapping one squad player for a replacement, starting from the outgoing
 * player, bank balance and player value passed as extras in the starting Intent. onCreate fills
 * the outgoing side and starts a background thread that runs getData, which sends the candidate
 * rows back to the UI thread. Tapping a row in onItemClick fills the incoming side, computes the
 * remaining balance and sets playerIn. The transfer button, enabled only when that balance is not
 * negative, runs makeTransfer on another thread and returns its message to the caller as
 * msg_result. m_ProgressDialog is shared by both threads and closed by returnError, returnRes or
 * endActivity.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferPlayer extends Activity implements OnItemClickListener {

	/**
	 * Shared by getData and makeTransfer, each of which is called from its own background thread.
	 */
	JSONParser jParser = new JSONParser();
	Button btn_transfer, btn_cancelar;

	ImageLoader imageLoader;
	MLRoundedImageView iv_fotoin, iv_fotoout;
	/**
	 * playerIn stays 0 until a row is clicked, and the transfer button stays disabled until then,
	 * so makeTransfer only sends an id that onItemClick picked.
	 */
	int playerOut, playerIn, posicion;
	/**
	 * Both are rounded to two decimals once in onCreate, and onItemClick subtracts a candidate's
	 * price from disponible.
	 */
	Double bank, disponible;
	TextView tvBanco, tvDisponible, tvSaldo;

	ProgressDialog m_ProgressDialog;
	Runnable viewTransferOptions;
	JSONArray jsonarray;
	ArrayList<JugadorBase> jugadores;
	ListView list;
	TransferPlayerAdapter m_adapter = null;

	/**
	 * Read from preferences in onCreate and sent with every request as username and fantasytoken.
	 */
	private String username, token;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_player);

		list = (ListView) findViewById(R.id.list);

		imageLoader = new ImageLoader(this.getApplicationContext());

		iv_fotoin = (MLRoundedImageView) findViewById(R.id.iv_fotoin);
		iv_fotoout = (MLRoundedImageView) findViewById(R.id.iv_fotoout);

		TextView tv_nombre = (TextView) findViewById(R.id.tv_nombreout);
		TextView tv_precio = (TextView) findViewById(R.id.tv_precioout);
		tvBanco = (TextView) findViewById(R.id.tvBanco);
		tvDisponible = (TextView) findViewById(R.id.tvDisponible);
		tvSaldo = (TextView) findViewById(R.id.tvSaldo);

		Intent mIntent = getIntent();

		playerOut = mIntent.getIntExtra("idJugador", 0);
		// Rounds to cents: a banco of 12.345 times 100 gives 1234.5, Math.round makes that 1235,
		// and dividing by 100.0 gives 12.35. A missing extra defaults to 0.
		bank = Math.round(mIntent.getDoubleExtra("banco", 0) * 100) / 100.0;

		// Available money = bank plus the value of the outgoing player
		disponible = Math.round((bank + mIntent.getDoubleExtra("valorJugador", 0)) * 100) / 100.0;
		

		// With a bank of 3.5 and a player value of 7.25, these show 3.5 and 10.75.
		tvBanco.setText("Banco: $" + Double.toString(bank));
		tvDisponible.setText("Disponible: $" + Double.toString(disponible));

		tv_nombre.setText(mIntent.getStringExtra("nombreJugador"));
		tv_precio.setText("$" + Double.toString(Math.round(mIntent.getDoubleExtra("valorJugador", 0) * 100) / 100.0));

		imageLoader.DisplayImage(Utils.BASEURL + "foto.ashx?p=" + Integer.toString(playerOut), iv_fotoout);

		// The list gets an empty adapter up front. getData's rows go into this same list on the
		// UI thread, and returnRes rebinds it.
		jugadores = new ArrayList<JugadorBase>();
		m_adapter = new TransferPlayerAdapter(TransferPlayer.this, jugadores);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(this);
		
		btn_transfer = (Button) findViewById(R.id.btn_transfer);
		// Stays disabled until onItemClick picks a candidate that the balance can cover.
		btn_transfer.setEnabled(false);
		btn_cancelar = (Button) findViewById(R.id.btn_cancel);

		btn_transfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Runnable viewTransfer = new Runnable() {

					@Override
					public void run() {
						// Runs on the worker thread. The result is "OK", the server's refusal
						// text, or an empty string after an exception.
						String result = makeTransfer();

						Intent intent = getIntent();
						intent.putExtra("msg_result", result);
						// The cancel path sends RESULT_OK too, telling the caller apart only by
						// the message.
						setResult(RESULT_OK, intent);
						// The dialog has to be dismissed on the UI thread, so the dismiss is
						// posted there instead of being called from the worker.
						runOnUiThread(endActivity);
						finish();
						
					}

				};
				// Network work is kept off the UI thread. The dialog is assigned before start, so
				// the field is set before the worker can dismiss it.
				Thread thread = new Thread(null, viewTransfer, "MagentoBackground");

				m_ProgressDialog = ProgressDialog.show(TransferPlayer.this, "Por favor espere...", "Realizando Operacion...", true);

				thread.start();
			}

		});

		btn_cancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reuses the incoming Intent. An empty msg_result is the same value that the error
				// path sends.
				Intent intent = getIntent();
				intent.putExtra("msg_result", "");
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		settings = getSharedPreferences("FFSVData", MODE_PRIVATE);
		// A missing flag counts as true. When the flag is false, no request is made, the list
		// stays empty and no progress dialog is shown.
		Boolean ffsvcredentials = settings.getBoolean("ffsvcredentials", true);

		if (ffsvcredentials) {
			username = settings.getString("fantasyusername", "");
			token = settings.getString("fantasyToken", "");

			viewTransferOptions = new Runnable() {

				@Override
				public void run() {
					getData();
				}
			};

			Thread thread = new Thread(null, viewTransferOptions, "MagentoBackground");

			m_ProgressDialog = ProgressDialog.show(TransferPlayer.this, "Por favor espere...", "Descargando informaci\ufffdn...", true);

			thread.start();
		}

	}

	/**
	 * Sends the maketransfer request with both player ids. It returns "OK" when resultado equals
	 * OK in any letter case, and otherwise the resultado text itself. Any exception, including a
	 * missing resultado key, posts returnError and returns an empty string.
	 */
	private String makeTransfer() {
		String result = "OK";
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model", Utils.getDeviceName());
			params.put("username", username);
			params.put("fantasytoken", token);
			params.put("activity", "maketransfer");
			params.put("playerout", Integer.toString(playerOut));
			params.put("playerin", Integer.toString(playerIn));
			JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);

			String res = json.get("resultado").toString();

			if (!res.equalsIgnoreCase("OK")) {
				result = json.getString("resultado");
			}

		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(returnError);
			result = "";

		}
		return result;
	}

	/**
	 * Loads candidates to replace playerOut. Any missing field in one player throws and aborts the
	 * whole list, and like a refusal ends in returnError.
	 */
	private void getData() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model", Utils.getDeviceName());
			params.put("username", username);
			params.put("fantasytoken", token);
			params.put("activity", "playertransferlist");
			params.put("playerout", Integer.toString(playerOut));

			JSONObject json = jParser.makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);

			// A missing resultado key throws here and ends in returnError, the same as a refusal.
			String res = json.get("resultado").toString();

			if (res.equalsIgnoreCase("OK")) {

				jsonarray = json.getJSONArray("jugadores");
				ArrayList<JugadorBase> filas = new ArrayList<JugadorBase>();
				// An empty jugadores array still leads to the UI post, with filas empty.
				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject oneObject = jsonarray.getJSONObject(i);

					filas.add(new JugadorBase(oneObject.getInt("idjugador"), oneObject.getString("nombre"), oneObject.getString("apellido"),
							oneObject.getInt("posicion"), oneObject.getString("sobrenombre"), oneObject.getDouble("precio"), oneObject
									.getDouble("puntos"), oneObject.getInt("numero"), oneObject.getString("equipo"), oneObject.getInt("estado"),
							oneObject.getString("path")));
					Log.d("Added", oneObject.getString("nombre"));
				}

				// Posted only after the whole list is built, and the list that the view shows takes
				// the rows on the UI thread.
				runOnUiThread(Utils.mostrar(jugadores, filas, m_adapter, returnRes));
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_transfer_player, menu);
		return true;
	}

	/**
	 * Only closes the progress dialog, because the transfer worker calls setResult and finish
	 * itself.
	 */
	private Runnable endActivity = new Runnable() {
		@Override
		public void run() {

			m_ProgressDialog.dismiss();
		}
	};

	/**
	 * Shared by both requests. It closes the dialog, shows a toast, returns an empty msg_result
	 * and finishes the activity.
	 */
	private Runnable returnError = new Runnable() {
		@Override
		public void run() {
			m_ProgressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Error conectando al servidor", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK, getIntent().putExtra("msg_result", ""));
			finish();

		}
	};

	/**
	 * Binds a fresh adapter over jugadores when the list holds rows. With no rows, the empty
	 * adapter from onCreate stays in place and only the dialog is closed.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if (jugadores.size() > 0 && jugadores != null) {
				m_adapter = new TransferPlayerAdapter(TransferPlayer.this, jugadores);
				list.setAdapter(m_adapter);
				Log.d("AdapterSize", Integer.toString(m_adapter.getCount()));

			}
			m_ProgressDialog.dismiss();

		}
	};

	/**
	 * Uses position rather than id, because the adapter reports 0 as the id of every item.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		TextView tv_nombre = (TextView) findViewById(R.id.tv_nombrein);
		TextView tv_precio = (TextView) findViewById(R.id.tv_precioin);
		TextView tvPts = (TextView) findViewById(R.id.tvPuntosIn);
		tv_nombre.setText(jugadores.get(position).getNombre() + " " + jugadores.get(position).getApellido());
		tv_precio.setText("$" + Double.toString(jugadores.get(position).getPrecio()));
		tvPts.setText("Puntos: " + Integer.toString((int) jugadores.get(position).getPuntos()));

		// Example: a disponible of 10.75 and a price of 11.0 give -0.25, which is shown in red
		// with the button disabled. A price of 10.75 gives 0.0, which is not below zero, so the
		// button is enabled.
		Double saldo = Math.round((disponible - jugadores.get(position).getPrecio()) * 100) / 100.0;

		tvSaldo.setText("$" + Double.toString(saldo));
		if (saldo < 0) {
			tvSaldo.setTextColor(Color.RED);
			btn_transfer.setEnabled(false);
		} else {
			tvSaldo.setTextColor(Color.GREEN);
			btn_transfer.setEnabled(true);
		}

		// Set even when the balance is negative, but the transfer button is disabled in that case.
		playerIn = jugadores.get(position).getIdJugador();
		Log.d("Position", Integer.toString(position));
		imageLoader.DisplayImage(Utils.BASEURL + "foto.ashx?p=" + Integer.toString(jugadores.get(position).getIdJugador()), iv_fotoin);

	}

	

}
