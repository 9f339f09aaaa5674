/*
 * Signs the user in. A tap on the login button reads both fields, then login posts them with the
 * device name to the server's apiMobile2.ashx on a new thread. On a resultado of OK, the user
 * name, token, favourite club, avatar and a credentials flag are committed to
 * AppFantasyFutbol.preferences. The message field then shows the sign-in line, the server's own
 * resultado, or a connection error, set through returnRes on the UI thread. The other button opens
 * RecoverPassword.
 */
package com.dravetor.fantasyfutbol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Settings: signs the user in and stores the session in FFSVData, or opens password recovery.
 */
public class Configuracion extends MyAppCompatActivity {

	EditText etUsuario, etPassword;
	TextView tvMensaje;
	/**
	 * Written by the login thread and read by returnRes; it keeps the server's text unless the
	 * answer was OK or the request failed.
	 */
	String mensaje;

	private Runnable returnRes = new Runnable() {
		public void run() {
			tvMensaje.setText(mensaje);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracion);
		setNavigation();
		etUsuario = (EditText) findViewById(R.id.etUsuario);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read here on the UI thread, because the worker thread must not touch the views.
				final String username = etUsuario.getText().toString();
				final String password = etPassword.getText().toString();
				new Thread(new Runnable() {
					public void run() {
						login(username, password);
					}
				}).start();
			}
		});
		findViewById(R.id.btnRecuperar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Configuracion.this, RecoverPassword.class));
			}
		});
	}

	/** Runs on a background thread; on "OK" stores the user, the token and the profile keys. */
	private void login(String username, String password) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("model", Utils.getDeviceName());
			params.put("activity", "login");
			params.put("username", username);
			params.put("password", password);
			JSONObject json = new JSONParser().makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
			mensaje = json.getString("resultado");
			if (mensaje.equalsIgnoreCase("OK")) {
				AppFantasyFutbol.preferences.edit()
						.putString("fantasyusername", username)
						.putString("fantasyToken", json.getString("token"))
						.putString("eqfav", json.getString("eqfav"))
						.putString("avatar", json.getString("avatar"))
						.putBoolean("ffsvcredentials", true)
						.commit();
				mensaje = "Sesión iniciada como " + username;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mensaje = "Error Conectando al servidor";
		}
		runOnUiThread(returnRes);
	}
}
