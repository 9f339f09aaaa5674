/*
 * Creates a league from the name field, or joins one by the id field. Both buttons call send,
 * which posts an activity name, the stored session token and one value to apiMobile2.ashx on a new
 * thread. The answer's resultado goes to the message field through returnRes on the UI thread. On
 * OK it is replaced by the new league's id for crearliga, or by a joined line otherwise.
 */
package com.dravetor.fantasyfutbol;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Manages leagues: creates one by its name or joins one by its id, showing the server's answer.
 */
public class GestionLigas extends MyAppCompatActivity {

	EditText etNombreLiga, etIdLiga;
	TextView tvMensaje;
	String mensaje;

	private Runnable returnRes = new Runnable() {
		public void run() {
			tvMensaje.setText(mensaje);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestion_ligas);
		setNavigation();
		etNombreLiga = (EditText) findViewById(R.id.etNombreLiga);
		etIdLiga = (EditText) findViewById(R.id.etIdLiga);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		findViewById(R.id.btnCrear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send("crearliga", "leaguename", etNombreLiga.getText().toString());
			}
		});
		findViewById(R.id.btnUnirse).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send("unirseliga", "leagueid", etIdLiga.getText().toString());
			}
		});
	}

	private void send(final String activity, final String key, final String value) {
		// When no session is stored, an empty token is sent, and the server's resultado then
		// decides the message.
		final String token = AppFantasyFutbol.preferences.getString("fantasyToken", "");
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("model", Utils.getDeviceName());
					params.put("activity", activity);
					params.put("fantasytoken", token);
					params.put(key, value);
					JSONObject json = new JSONParser().makeHttpRequest(Utils.BASEURL + "app/apiMobile2.ashx", "POST", params);
					// Any failure, including a key missing from the JSON, lands in the catch and
					// shows the connection error.
					mensaje = json.getString("resultado");
					if (mensaje.equalsIgnoreCase("OK"))
						mensaje = activity.equals("crearliga") ? "Liga creada con id " + json.getInt("idliga") : "Te has unido a la liga";
				} catch (Exception e) {
					e.printStackTrace();
					mensaje = "Error Conectando al servidor";
				}
				runOnUiThread(returnRes);
			}
		}).start();
	}
}
