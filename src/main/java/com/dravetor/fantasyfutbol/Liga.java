package com.dravetor.fantasyfutbol;

/**
 * Plain holder for one of the user's leagues: id, name, the user's position and movement.
 */
public class Liga {
	private int id;
	private String nombre;
	private String descripcion;
	private String creador;
	private int posicion;
	private int movement;

	public Liga(int id, String nombre, String descripcion, String creador, int posicion, int movement) {
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
		this.creador = creador;
		this.posicion = posicion;
		this.movement = movement;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public int getPosicion() {
		return posicion;
	}

	public int getMovement() {
		return movement;
	}
}
