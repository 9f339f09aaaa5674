/*
 * Screen for requesting a password reset. A button click reads the login field on a new thread and
 * calls sendData, which posts the device model, the Android ID and the username to the recovery
 * endpoint. When success is 1, it builds a message with the returned email, keeps the returned
 * username, and returnRes shows the message and saves that username with ffsvcredentials set to
 * true. Otherwise returnError shows a fixed failure text. mensaje and theUser are written on the
 * worker thread and read by returnRes on the UI thread.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

public class RecoverPassword extends Activity {
	
	EditText etLogin;
	Button btnRecuperar;
	TextView tvMensaje;
	String  theUser = "", mensaje = "";
	
	private Runnable returnRes = new Runnable() {
        public void run() {
        	tvMensaje.setText(mensaje);
        	
        	// commit() writes synchronously on the UI thread. Setting ffsvcredentials to true makes
        	// the stored username the one to use.
        	SharedPreferences settings = getSharedPreferences("FFSVData", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("fantasyusername", theUser);
			editor.putBoolean("ffsvcredentials", true);
			editor.commit();
        }
    };
    
    private Runnable returnError = new Runnable() {
        public void run() {
        	tvMensaje.setText("No ha sido posible recuperar la contraseña");
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_recover);
			
			btnRecuperar = (Button) findViewById(R.id.btnRecuperar);
			etLogin = (EditText) findViewById(R.id.etLogin);
			tvMensaje = (TextView) findViewById(R.id.tvMensaje);
			
			btnRecuperar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each click starts its own thread, so repeated clicks send repeated requests.
					Runnable sendRunnable = new Runnable(){
					    public void run() {
					    	String login = etLogin.getText().toString();
					    	sendData(login);
					    }
					};
					
				    	Thread thread =  new Thread(sendRunnable, "MagentoBackground");
				    	thread.start();
					 
				}
			});
	}

	private void sendData( String username) {
		
		try {
			mensaje = "";
          	HashMap<String, String> params = new HashMap<String, String>();
          	params.put("model", Utils.getDeviceName());
          	
          	params.put("deviceid", Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID));
          	params.put("username", username);
          	
  	        JSONParser jsonParser = new JSONParser();
  	        JSONObject json = jsonParser.makeHttpRequest(Utils.BASEURL+"app/pwdRecoveryNew.ashx", "POST", params);	
  	        

  	        // getInt throws if "success" is missing or not a number, which goes to the catch block
  	        // and shows the failure text.
  	        if (json.getInt("success") == 1) {
  	        	String mail = json.getString("email");
  	        	// The username saved later is the one the server returns, not the text typed in
  	        	// etLogin.
  	        	theUser = json.getString("username");
  	        	mensaje = "Solicitud procesada: En breve recibiras un correo electrónico en la cuenta "+mail+" con instrucciones para ingresar";
  	        	runOnUiThread(returnRes);
  	        }
  	        else {
  	        	runOnUiThread(returnError);
  	        }
                
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(returnError);
		}
		
	}
}
