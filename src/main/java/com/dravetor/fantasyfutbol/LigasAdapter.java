/*
 * Adapts a list of leagues to list rows that show position, name and movement, inflating a row
 * layout only when no recycled view is given. Movement is shown with its sign flipped, next to an
 * up, down or flat arrow.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LigasAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater=null;
	private ArrayList<Liga> data;
	private Context context;

	private ImageLoader imageLoader;
	private String me;


	public LigasAdapter(Context context, ArrayList<Liga> data, String me)
	{
		this.context=context;
		imageLoader=new ImageLoader(context);
		this.data=data;
		this.me=me;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the league ids, not positions.
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null)
			view = inflater.inflate(R.layout.liga, null);
		// A null entry leaves the row as it was inflated or recycled, with no fields reset.
		if (data.get(position) != null)
		{
			Liga liga=data.get(position);
			TextView tvPosicion=(TextView) view.findViewById(R.id.tvPosicion);
			TextView tvNombre=(TextView) view.findViewById(R.id.tvNombre);
			TextView tvMovimiento=(TextView) view.findViewById(R.id.tvMovimiento);
			ImageView ivMovement=(ImageView) view.findViewById(R.id.ivMovement);

			tvPosicion.setText(Integer.toString(liga.getPosicion()));
			tvNombre.setText(liga.getNombre());
			// The displayed number is the negated movement while the arrow follows the raw sign:
			// movement 2 shows "-2" with the down icon, -3 shows "3" with the up icon, and 0 shows
			// the flat icon.
			tvMovimiento.setText(Integer.toString(liga.getMovement() * -1));

			if (liga.getMovement() > 0)
				ivMovement.setImageDrawable(context.getResources().getDrawable(R.drawable.movedown));
			if (liga.getMovement() == 0)
				ivMovement.setImageDrawable(context.getResources().getDrawable(R.drawable.movenada));
			if (liga.getMovement() < 0)
				ivMovement.setImageDrawable(context.getResources().getDrawable(R.drawable.moveup));
		}
		return view;
	}


}
