/*
 * Shows the titles as a list. A tap at position i opens screens[i] through invokeActivity, with
 * titles[i] as the title and the Mi equipo icon only for position 1. Both arrays must keep the
 * same length and order.
 */
package com.dravetor.fantasyfutbol;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's screens, and a tap opens one. The int extra "default" opens
 * that entry at once (1 is Mi equipo).
 */
public class MainActivity extends MyAppCompatActivity implements AdapterView.OnItemClickListener {

	static final String[] titles = {"Ranking", "Mi equipo", "Dream Team", "Mis ligas", "Quiniela",
			"Puntos quiniela", "Retos", "Buscar usuarios", "Mi perfil", "Configuración"};
	static final Class<?>[] screens = {Dashboard.class, MyTeam.class, DreamTeam.class, Ligas.class,
			Quiniela.class, QuinielaPuntos.class, Retos.class, BuscaUsuarios.class, EditProfile.class,
			Configuracion.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setNavigation();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		// The value is -1 when the extra is absent, so only an explicit index opens a screen at
		// start; for example, 1 opens MyTeam with its icon.
		int entry = getIntent().getIntExtra("default", -1);
		// The view is null because no row was tapped; onItemClick does not use it.
		if (entry >= 0)
			onItemClick(list, null, entry, entry);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invokeActivity(screens[position], titles[position], position == 1 ? R.drawable.ic_myteam : 0);
	}
}
