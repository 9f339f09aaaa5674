/*
 * Binds each transfer candidate to a transfer_option row, showing name, price, points, team logo
 * and photo, plus icons chosen from the position and status codes. It reads the list instance it
 * is given, so its count follows any changes made to that list.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TransferPlayerAdapter extends MyBaseAdapter {
	
	Activity act;
	LayoutInflater inflater;

	/**
	 * Held by reference, so getCount and getView read the caller's list directly.
	 */
	ArrayList<JugadorBase> data;
	ImageLoader imageLoader;

	public TransferPlayerAdapter(Activity a, ArrayList<JugadorBase> jugadores) {
		super(a);
		this.act = a;
		data = jugadores;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getApplicationContext());

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Every row reports id 0, so callers identify rows by position instead.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		Drawable d = null;
		// A recycled row is reused as is, and its texts and images are set again below so earlier
		// content is replaced.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.transfer_option, null);
		// For a null entry the row is returned unchanged, still holding whatever a recycled view
		// showed before.
		if (data.get(pos) != null) {
			try {

				MLRoundedImageView fotoJugador = (MLRoundedImageView) convertView.findViewById(R.id.rivFoto);
				TextView nombre = (TextView) convertView.findViewById(R.id.tv_nombre);
				TextView precio = (TextView) convertView.findViewById(R.id.tv_precio);
				TextView puntos = (TextView) convertView.findViewById(R.id.tv_pts);
				ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				ImageView ivPos = (ImageView) convertView.findViewById(R.id.ivPosicion);
				ImageView ivEst = (ImageView) convertView.findViewById(R.id.iv_estado);

				// Codes 0 to 3 each pick their own position icon. Any other code sets resource 0,
				// which clears the image.
				switch (data.get(pos).getPosicion()) {
				case 0:
					ivPos.setImageResource(R.drawable.ic_portero);
					break;
				case 1:
					ivPos.setImageResource(R.drawable.ic_defensa);
					break;
				case 2:
					ivPos.setImageResource(R.drawable.ic_volante);
					break;
				case 3:
					ivPos.setImageResource(R.drawable.ic_delantero);
					break;
				default:
					ivPos.setImageResource(0);
					break;

				}

				// Codes 0 to 3 look up a status drawable by name at run time. Any other code
				// leaves d null, so setImageDrawable below clears the icon.
				switch (data.get(pos).getEstado()) {
				case 0:
					ivEst.setVisibility(View.VISIBLE);

					d = act.getApplicationContext().getResources().getDrawable(act.getApplicationContext().getResources().getIdentifier("drawable/ic_check", null, act.getApplicationContext().getPackageName()));

					break;
				case 1:
					ivEst.setVisibility(View.VISIBLE);

					d = act.getApplicationContext().getResources().getDrawable(act.getApplicationContext().getResources().getIdentifier("drawable/ic_suspended", null, act.getApplicationContext().getPackageName()));

					break;

				case 2:
					ivEst.setVisibility(View.VISIBLE);

					d = act.getApplicationContext().getResources().getDrawable(act.getApplicationContext().getResources().getIdentifier("drawable/ic_injured", null, act.getApplicationContext().getPackageName()));

					break;

				case 3:
					ivEst.setVisibility(View.VISIBLE);

					d = act.getApplicationContext().getResources().getDrawable(act.getApplicationContext().getResources().getIdentifier("drawable/ic_notavailable", null, act.getApplicationContext().getPackageName()));

					break;

				}

				ivEst.setImageDrawable(d);

				nombre.setText(data.get(pos).getNombre() + " " + data.get(pos).getApellido());
				precio.setText("$" + Double.toString(data.get(pos).getPrecio()));
				// Points are cast to int, which truncates, so 7.9 shows as 7pts.
				puntos.setText(Integer.toString((int) data.get(pos).getPuntos()) + "pts");

				// The team logo is fetched using the equipo string as its file name. The photo
				// uses the fotog.ashx endpoint, not the foto.ashx one used in TransferPlayer.
				imageLoader.DisplayImage(Utils.BASEURL + "img/logos/med/" + data.get(pos).getEquipo() + ".png", ivLogo);

				imageLoader.DisplayImage(Utils.BASEURL + "fotog.ashx?p=" + data.get(pos).getIdJugador(), fotoJugador);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

}
