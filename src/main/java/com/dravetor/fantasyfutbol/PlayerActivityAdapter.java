/*
 * Fills one player_activity_item row per PlayerActivity, writing jornada, rival and each counter
 * as integer text and the points through Double.toString. The list object comes from the caller
 * and is read on every getCount and getView call, so the rows reflect its contents at the moment
 * the list redraws.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerActivityAdapter extends MyBaseAdapter {
    private ArrayList<PlayerActivity> data;

    public PlayerActivityAdapter(Activity a, ArrayList<PlayerActivity> actividad) {
        super(a);
        this.data = actividad;
        // The inflater and ImageLoader set by the base constructor are replaced here, and the
        // loader is now bound to the application context.
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(a.getApplicationContext());
    }


    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so these rows carry no item
        // or id for click handling.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.player_activity_item, null);
        // Any exception while filling the row is swallowed, and the row is returned with whatever
        // views were already set.
        try {
            TextView tv_jornada = (TextView) vi.findViewById(R.id.tv_jornada);
            TextView tv_rival =  (TextView) vi.findViewById(R.id.tv_rival);
            TextView tv_ga = (TextView) vi.findViewById(R.id.tv_ga);
            TextView tv_ast = (TextView) vi.findViewById(R.id.tv_ast);
            TextView tv_min = (TextView) vi.findViewById(R.id.tv_min);
            TextView tv_ama = (TextView) vi.findViewById(R.id.tv_ama);
            TextView tv_roj = (TextView) vi.findViewById(R.id.tv_roj);
            TextView tv_gc = (TextView) vi.findViewById(R.id.tv_gc);
            TextView tv_pf = (TextView) vi.findViewById(R.id.tv_pf);
            TextView tv_pa = (TextView) vi.findViewById(R.id.tv_pa);
            TextView tv_pts = (TextView) vi.findViewById(R.id.tv_pts);

            tv_jornada.setText(Integer.toString(data.get(position).getJornada()));
            tv_rival.setText(data.get(position).getRival());
            tv_ga.setText(Integer.toString(data.get(position).getGa()));
            tv_ast.setText(Integer.toString(data.get(position).getAst()));
            tv_gc.setText(Integer.toString(data.get(position).getGc()));
            tv_min.setText(Integer.toString(data.get(position).getMin()));

            tv_ama.setText(Integer.toString(data.get(position).getTa()));
            tv_roj.setText(Integer.toString(data.get(position).getTr()));
            tv_pf.setText(Integer.toString(data.get(position).getPf()));
            tv_pa.setText(Integer.toString(data.get(position).getPa()));
            // Double.toString prints points such as 3.0 or 2.5, always with at least one decimal.
            tv_pts.setText(Double.toString(data.get(position).getPts()));
        } catch (Exception ex) {}
        return vi;
    }
}
