/*
 * Holds one ranking row as read-only values, each set once by the constructor in the order
 * position, user, name, points, movement and avatar key.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for one ranking row: position, user, name, points, movement and avatar key.
 */
public class RankingItem {
	private int posicion;
	private String usuario;
	private String nombre;
	private int puntos;
	/**
	 * Movement in the ranking, stored exactly as the server gives it.
	 */
	private int movimiento;
	private String avatar;

	public RankingItem(int posicion, String usuario, String nombre, int puntos, int movimiento, String avatar) {
		this.posicion = posicion;
		this.usuario = usuario;
		this.nombre = nombre;
		this.puntos = puntos;
		this.movimiento = movimiento;
		this.avatar = avatar;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getNombre() {
		return nombre;
	}

	public int getPuntos() {
		return puntos;
	}

	public int getMovimiento() {
		return movimiento;
	}

	public String getAvatar() {
		return avatar;
	}
}
