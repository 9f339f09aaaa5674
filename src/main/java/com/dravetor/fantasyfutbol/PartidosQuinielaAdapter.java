/*
 * Adapter for a list of matches to predict. Each row shows both teams with logos, the kickoff
 * time, two spinners for the predicted score, three bars sized by the localgana, empate and
 * visitantegana counts, a joker radio button and a sent or pending icon. Input from the spinners
 * and the radio button is written straight into the PartidoQuiniela objects in data and followed
 * by notifyDataSetChanged. That makes data the shared state the caller reads back, for instance
 * through hasSentPronosticos and isJokerSet.
 */
package com.dravetor.fantasyfutbol;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PartidosQuinielaAdapter extends MyBaseAdapter {

    private Activity activity;
    private ArrayList<PartidoQuiniela> data;
    /**
     * This static inflater hides the inherited one and is reassigned by every constructor call.
     */
    private static LayoutInflater inflater=null;
    /**
     * Index of the joker match; the constructor sets it to the last match whose joker flag is
     * true, or leaves it at 0 when none is.
     */
    private int selectedPosition = 0;


    public PartidosQuinielaAdapter(Activity a, ArrayList<PartidoQuiniela> d) {
        super(a);
        data=d;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = a;
        for (int i=0; i<d.size();i++) {
            if (d.get(i).getJoker()) {
                selectedPosition = i;
            }
        }
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids here are row positions, unlike NotAvailablePlayersAdapter, which reports 0.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.quiniela_item, null);
        if (data.get(position) != null) {
            PartidoQuiniela temp = data.get(position);
            final ImageView ivLocal = (ImageView) vi.findViewById(R.id.ivlocal);
            final ImageView ivVisitante = (ImageView) vi.findViewById(R.id.ivVisitante);
            final TextView tvLocal = (TextView) vi.findViewById(R.id.tvLocal);
            final TextView tvVisitante = (TextView) vi.findViewById(R.id.tvVisitante);
            final TextView tvFecha = (TextView) vi.findViewById(R.id.tvFecha);
            final Spinner spLocal = (Spinner) vi.findViewById(R.id.spLocal);
            final Spinner spVisitante = (Spinner) vi.findViewById(R.id.spVisitante);
            final TextView tvTendenciaLocal = (TextView) vi.findViewById(R.id.tvTendenciaLocal);
            final TextView tvTendenciaEmpate = (TextView) vi.findViewById(R.id.tvTendenciaEmpate);
            final TextView tvTendenciaVisitante = (TextView) vi.findViewById(R.id.tvTendenciaVisitante);
            float total = temp.getLocalgana() + temp.getEmpate() + temp.getVisitantegana();
            ImageView ivStatus = (ImageView) vi.findViewById(R.id.ivStatus);
            // With no counts at all the divisor becomes 1, so every bar gets the minimum weight
            // 0.1 and every label reads 0.0%.
            if (total == 0) total = 1;

            // The stored goal values are used directly as spinner indexes, and the listeners below
            // store the selected index back.
            spLocal.setSelection(temp.getGolesLocal());
            spVisitante.setSelection(temp.getGolesVisitante());
            // The row position is kept in the tag so that listeners on a reused view look up the
            // match for the row now shown.
            spLocal.setTag(position);
            spVisitante.setTag(position);
            int altura = tvTendenciaLocal.getLayoutParams().height;
            // Each bar weight is share*0.7+0.1, so the three always add up to 1.0; counts 6, 2 and
            // 2 give a total of 10 and weights 0.52, 0.24 and 0.24.
            LinearLayout.LayoutParams localParams = new LinearLayout.LayoutParams(0, altura, temp.getLocalgana() / total * 0.7f + .1f);
            tvTendenciaLocal.setLayoutParams(localParams);
            LinearLayout.LayoutParams visitanteParams = new LinearLayout.LayoutParams(0, altura, temp.getVisitantegana() / total * 0.7f + .1f);
            tvTendenciaVisitante.setLayoutParams(visitanteParams);
            LinearLayout.LayoutParams empateParams = new LinearLayout.LayoutParams(0, altura, temp.getEmpate() / total * 0.7f + .1f);
            tvTendenciaEmpate.setLayoutParams(empateParams);
            // Pattern 0.0## prints one to three decimals, so 60 becomes 60.0 and 100/3 becomes
            // 33.333.
            DecimalFormat df = new DecimalFormat("0.0##");


            //Formateamos el texto que visualizaremos en función de la información recibida
            tvTendenciaLocal.setText(df.format(temp.getLocalgana() * 100 / total) + "%");
            tvTendenciaEmpate.setText(df.format(temp.getEmpate() * 100 / total) + "%");
            tvTendenciaVisitante.setText(df.format(temp.getVisitantegana() * 100 / total) + "%");

            RadioButton rbJoker = (RadioButton) vi.findViewById(R.id.rbJoker);
            rbJoker.setTag(position);
            rbJoker.setChecked(temp.getJoker());
            rbJoker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting the clicked one leaves exactly one joker
                    // in data, and the refresh redraws the other rows' radio buttons unchecked.
                    selectedPosition = (Integer)v.getTag();
                    for (PartidoQuiniela p: data) {
                        p.setJoker(false);
                    }
                    (data.get(selectedPosition)).setJoker(true);
                    notifyDataSetChanged();
                }
            });
            spLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The callback's position is the chosen spinner index; the match comes from
                    // the spinner tag, not from the enclosing getView position.
                    PartidoQuiniela temp = data.get((Integer) parent.getTag());
                    temp.setGolesLocal(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spVisitante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    PartidoQuiniela temp = data.get((Integer) parent.getTag());
                    temp.setGolesVisitante(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            String nombreLocal = temp.getNombreLocal();
            String nombreVisitante = temp.getNombreVisitante();
            tvLocal.setText(nombreLocal);
            tvVisitante.setText(nombreVisitante);
            try {
                // Dates arrive as year-month-day T hour:minute:second timestamps and are shown as
                // day/abbreviated month/year with a 12-hour clock; a parse failure is only logged
                // and tvFecha is left as it was.
                SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat outputDate = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
                Date date = inputDate.parse(temp.getFecha());
                String date2 = outputDate.format(date);
                tvFecha.setText(date2);
            } catch (ParseException e) {
                Log.d("Error", e.getMessage());
            }
            // Team logos are fetched by team code from img/logos/big under Utils.BASEURL.
            imageLoader.DisplayImage(Utils.BASEURL +"img/logos/big/" + temp.getLocal() + ".png", ivLocal);
            imageLoader.DisplayImage(Utils.BASEURL +"img/logos/big/" + temp.getVisitante() + ".png", ivVisitante);

            if (temp.isPronosticado()) {
                ivStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check));
            } else {
                ivStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_warning));
            }
        }
        return vi;
    }

    /**
     * True only when every match is pronosticado, and also true for an empty list.
     */
    public Boolean hasSentPronosticos() {
        Boolean res = true;
        for (int i=0; i<data.size();i++) {
            if (!data.get(i).isPronosticado()) {
                res = false;
            }
        }
        return res;
    }
    /**
     * True when any match carries the joker flag; false for an empty list.
     */
    public Boolean isJokerSet() {
        Boolean res = false;
        for (int i=0; i<data.size();i++) {
                if (data.get(i).getJoker()) {
                    res=true;
           }

        }
        return res;
    }
}
