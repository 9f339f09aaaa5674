/*
 * Shows each Reto as a row with both players' rounded avatars, names and points. getView reuses a
 * recycled row or inflates the reto layout, loads both avatars through this adapter's own
 * ImageLoader and tags the row with the challenge id.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RetosAdapter extends BaseAdapter {
    private ArrayList<Reto> data;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;

    public RetosAdapter(Context cont, ArrayList<Reto> info) {
        super();
        this.data = info;
        context=cont;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter builds its own loader, so every new RetosAdapter that RetosFragment creates
        // starts a separate one.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions; the challenge id travels on the view tag set in getView instead.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        if (view == null)
            view = inflater.inflate(R.layout.reto, null);
        Reto p;
        p = data.get(position);
        if (p != null) {
            // The tag is the boxed int id of the Reto shown and is replaced each time the view is
            // reused.
            view.setTag(p.getId());
            MLRoundedImageView ivRetador = (MLRoundedImageView) view.findViewById(R.id.ivRetador);
            MLRoundedImageView ivRetado = (MLRoundedImageView) view.findViewById(R.id.ivRetado);
            TextView tvNombreRetador = (TextView) view.findViewById(R.id.tvNombreRetador);
            TextView tvNombreRetado = (TextView) view.findViewById(R.id.tvNombreRetado);
            TextView tvPtsRetador = (TextView) view.findViewById(R.id.tvPtsRetador);
            TextView tvPtsRetado = (TextView) view.findViewById(R.id.tvPtsRetado);
            // An avatar value of "abc" loads BASEURL + "img/avatars/abc.jpg".
            imageLoader.DisplayImage(Utils.BASEURL
                    + "img/avatars/" + p.getAvatarRetador() + ".jpg", ivRetador);
            imageLoader.DisplayImage(Utils.BASEURL
                    + "img/avatars/" + p.getAvatarRetado() + ".jpg", ivRetado);
            tvNombreRetador.setText(p.getRetador());
            tvNombreRetado.setText(p.getRetado());
            // Points go through Integer.toString so setText does not treat them as a resource id.
            tvPtsRetador.setText(Integer.toString(p.getPuntosRetador()));
            tvPtsRetado.setText(Integer.toString(p.getPuntosRetado()));
        }

        return view;
    }
}
