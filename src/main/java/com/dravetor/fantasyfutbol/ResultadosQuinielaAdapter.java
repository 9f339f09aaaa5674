/*
 * Fills each list row with one ResultadoPronostico: both team logos through the inherited
 * imageLoader, the team names, the real and predicted scores, a joker icon and the points earned.
 * getView reuses a recycled row when one is passed in, otherwise inflates quiniela_puntos_item,
 * then looks up each child view and writes the row's values into it.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultadosQuinielaAdapter extends MyBaseAdapter {
	private Context context;
	private ArrayList<ResultadoPronostico> data;
	/**
	 * Created once in the constructor so getView can inflate rows without asking the system
	 * service each time.
	 */
	LayoutInflater inflater = null;
	

	public ResultadosQuinielaAdapter(Context context, ArrayList<ResultadoPronostico> data) {
		super(context);
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id and callers must go by
		// position.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		// For a non-null entry all ten child views are overwritten below, so a recycled row shows
		// no values left from the row it held before.
		if (view == null)
			view = inflater.inflate(R.layout.quiniela_puntos_item, null);
		ResultadoPronostico p;
		p = data.get(position);
		if (p != null) {
			try {
				ImageView logoLocal = (ImageView) view
						.findViewById(R.id.ivLogoLocal);
				ImageView logoVisitante = (ImageView) view
						.findViewById(R.id.ivLogoVisitante);
				ImageView jokerImage = (ImageView) view
						.findViewById(R.id.ivJoker);
				TextView nombreLocalText = (TextView) view
						.findViewById(R.id.tvLocal);
				TextView nombreVisitanteText = (TextView) view
						.findViewById(R.id.tvVisitante);
				TextView puntosText = (TextView) view
						.findViewById(R.id.tvPuntos);
				TextView golesLocalText = (TextView) view
						.findViewById(R.id.tvGolesLocal);
				TextView golesVisitanteText = (TextView) view
						.findViewById(R.id.tvGolesVisitante);
				TextView pGolesLocalText = (TextView) view
						.findViewById(R.id.tvPGolesLocal);
				TextView pGolesVisitanteText = (TextView) view
						.findViewById(R.id.tvPGolesVisitante);

				// The path is built from the team key, so getLocal() returning 7 gives BASEURL +
				// "img/logos/big/7.png".
				imageLoader.DisplayImage(Utils.BASEURL + "img/logos/big/"
						+ p.getLocal() + ".png", logoLocal);
				imageLoader.DisplayImage(Utils.BASEURL + "img/logos/big/"
						+ p.getVisitante() + ".png", logoVisitante);
				// Integer.toString is needed because setText(int) would read the number as a
				// string resource id.
				golesLocalText.setText(Integer.toString(p.getGolesLocal()));
				golesVisitanteText.setText(Integer.toString(p
						.getGolesVisitante()));
				pGolesLocalText.setText(Integer.toString(p.getpGolesLocal()));
				pGolesVisitanteText.setText(Integer.toString(p
						.getpGolesVisitante()));
				nombreLocalText.setText(p.getNombreLocal());
				nombreVisitanteText.setText(p.getNombreVisitante());
				// Both branches set a drawable so a recycled row never keeps the previous row's
				// joker icon; with getPuntos() of 3 the points text reads 6 for a joker row and 3
				// otherwise.
				if (p.isJoker())
					jokerImage.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.ic_check));
				else
					jokerImage.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.movenada));
				// The joker doubles the points of the match
				puntosText.setText(Integer.toString((p.isJoker() ? 2 : 1)
						* p.getPuntos()));
			} catch (Exception e) {
				// Any failure, such as a cast on a view missing from the layout, is only printed,
				// and the row is still returned with whatever was set before it.
				e.printStackTrace();
			}

		}

		return view;
	}

}
