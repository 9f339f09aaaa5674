/*
 * Holds one player row from the server as read-only values, each set once by the constructor and
 * read through the getters.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for a player as the server lists him: id, names, position, price, points, shirt number, club, estado and photo path.
 */
public class JugadorBase {
	private int idJugador;
	private String nombre;
	private String apellido;
	/**
	 * Position code; Utils.getPosicion turns 0 to 3 into keeper, defender, midfielder and forward,
	 * and gives an empty name for any other value.
	 */
	private int posicion;
	private String sobrenombre;
	private double precio;
	private double puntos;
	private int numero;
	private String equipo;
	private int estado;
	private String path;

	/**
	 * Arguments follow the field order, with the photo path last.
	 */
	public JugadorBase(int idJugador, String nombre, String apellido, int posicion, String sobrenombre, double precio, double puntos, int numero, String equipo, int estado, String path) {
		this.idJugador = idJugador;
		this.nombre = nombre;
		this.apellido = apellido;
		this.posicion = posicion;
		this.sobrenombre = sobrenombre;
		this.precio = precio;
		this.puntos = puntos;
		this.numero = numero;
		this.equipo = equipo;
		this.estado = estado;
		this.path = path;
	}

	/**
	 * The id that CreateTeamTest.pick matches when it chooses a player from a slot's list.
	 */
	public int getIdJugador() {
		return idJugador;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getSobrenombre() {
		return sobrenombre;
	}

	public double getPrecio() {
		return precio;
	}

	public double getPuntos() {
		return puntos;
	}

	public int getNumero() {
		return numero;
	}

	public String getEquipo() {
		return equipo;
	}

	public int getEstado() {
		return estado;
	}

	public String getPath() {
		return path;
	}
}
