package com.dravetor.fantasyfutbol;

/**
 * Plain holder for a jornada of the tournament.
 */
public class Jornada {
	private int id;
	private String nombre;

	public Jornada(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public String getNombre() {
		return nombre;
	}
}
