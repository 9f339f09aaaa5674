/*
 * Lists JugadorBase players one row each, showing the full name in bold, the position label with
 * the team, the player photo and a status icon. Both images are fetched by URL through the
 * inherited ImageLoader, and rows are reused from convertView when the list supplies one.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NotAvailablePlayersAdapter extends MyBaseAdapter {
    ArrayList<JugadorBase> data;

    public NotAvailablePlayersAdapter(Context c,ArrayList<JugadorBase> myJugadores)
    {
        super(c);
        this.data=myJugadores;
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
        // Every row reports id 0, so callers cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.not_available_item, null);

        JugadorBase temp = data.get(position);
        // A null entry returns the row without setting any of its views.
        if (temp != null) {
            int posicion = temp.getPosicion();
            // Position codes map 0 to Portero, 1 to Defensa, 2 to Volante and 3 to Delantero; any
            // other code keeps the Portero default.
            String strPosicion = "Portero";
            switch (posicion)
            {
                case 0:
                    strPosicion = "Portero";
                    break;
                case 3:
                    strPosicion = "Delantero";
                    break;
                case 1:
                strPosicion = "Defensa";
                break;
                case 2:
                    strPosicion = "Volante";
                    break;
            }
            TextView tvNombre = (TextView) vi.findViewById(R.id.tvNombreJugador);
            tvNombre.setTypeface(fontbold);
            TextView tvPosicion = (TextView) vi.findViewById(R.id.tvEquipo);
            tvPosicion.setTypeface(font);
            tvNombre.setText(temp.getNombre()+" "+temp.getApellido());
            tvPosicion.setText(strPosicion + " | " + temp.getEquipo());
            MLRoundedImageView foto = (MLRoundedImageView) vi.findViewById(R.id.rivFoto);

            // The photo URL carries the player id as query value p, so id 15 gives fotog.ashx?p=15
            // under Utils.BASEURL.
            imageLoader.DisplayImage(Utils.BASEURL+"fotog.ashx?p="+ Integer.toString(temp.getIdJugador()),foto);
            ImageView ivStatus = (ImageView) vi.findViewById(R.id.ivStatus);
            imageLoader.DisplayImage(Utils.BASEURL+"img/status/"+temp.getEstado()+".png",ivStatus);

        }

        return vi;
    }

}
