/*
 * Feeds a list of HistorialReto rows to a list view. getView reuses the row view it is given or
 * inflates historico_reto_item. It then fills the avatar through the inherited imageLoader and
 * sets the name, team and five counts as text. The list is held by reference, so rows added to it
 * appear after notifyDataSetChanged.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each row shows the challenge record against one rival: avatar, name, team, won, drawn, lost,
 * points for and against.
 */
public class HistoricoRetosAdapter extends MyBaseAdapter {
    private ArrayList<HistorialReto> data;

    public HistoricoRetosAdapter(Context context, ArrayList<HistorialReto> info) {
        super(context);
        this.data = info;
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
        // The position doubles as the id, since the rows carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        if (view == null)
            view = inflater.inflate(R.layout.historico_reto_item, null);
        HistorialReto h = data.get(position);
        // The avatar key names a jpg under img/avatars/ on the server; for example, key "7" loads
        // BASEURL + "img/avatars/7.jpg".
        imageLoader.DisplayImage(Utils.BASEURL + "img/avatars/" + h.getAvatar() + ".jpg",
                (MLRoundedImageView) view.findViewById(R.id.ivAvatar));
        ((TextView) view.findViewById(R.id.tvRival)).setText(h.getRival());
        ((TextView) view.findViewById(R.id.tvNombreEquipo)).setText(h.getNombreEquipo());
        ((TextView) view.findViewById(R.id.tvPG)).setText(Integer.toString(h.getPg()));
        ((TextView) view.findViewById(R.id.tvPE)).setText(Integer.toString(h.getPe()));
        ((TextView) view.findViewById(R.id.tvPP)).setText(Integer.toString(h.getPp()));
        ((TextView) view.findViewById(R.id.tvPF)).setText(Integer.toString(h.getPf()));
        ((TextView) view.findViewById(R.id.tvPC)).setText(Integer.toString(h.getPc()));
        return view;
    }
}
