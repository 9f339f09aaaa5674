/*
 * Holds one challenge between two players in a round: who challenged whom, their avatars and
 * points, a state and the server id, with a getter and setter for each.
 */
package com.dravetor.fantasyfutbol;

public class Reto {
	/**
	 * RetosFragment reads this once from the top level of a reply and gives the same value to
	 * every row.
	 */
	private int jornada;
	private String retador;
	private String retado;
	/**
	 * RetosAdapter uses this and avatarRetado as avatar file names placed before ".jpg".
	 */
	private String avatarRetador;
	private String avatarRetado;
	private int puntosRetador;
	private int puntosRetado;
	/**
	 * RetosFragment builds every challenge with 0 here.
	 */
	private int estado;
	/**
	 * Set as the row view tag by RetosAdapter and sent as idreto when an invitation is accepted.
	 */
	private int id;
	
	/**
	 * Arguments run jornada, then id, then names, avatars, points and state, which differs from
	 * the field order above.
	 */
	public Reto(int jornada,int id,String retador,String retado,String avatarRetador,String avatarRetado,int puntosRetador,int puntosRetado,int estado){
		this.setId(id);
		this.jornada=jornada;
		this.retador=retador;
		this.retado=retado;
		this.avatarRetador=avatarRetador;
		this.avatarRetado=avatarRetado;
		this.puntosRetador=puntosRetador;
		this.puntosRetado=puntosRetado;
		this.estado=estado;
	}

	public int getJornada() {
		return jornada;
	}

	public void setJornada(int jornada) {
		this.jornada = jornada;
	}

	public String getRetador() {
		return retador;
	}

	public void setRetador(String retador) {
		this.retador = retador;
	}

	public String getRetado() {
		return retado;
	}

	public void setRetado(String retado) {
		this.retado = retado;
	}

	public String getAvatarRetador() {
		return avatarRetador;
	}

	public void setAvatarRetador(String avatarRetador) {
		this.avatarRetador = avatarRetador;
	}

	public String getAvatarRetado() {
		return avatarRetado;
	}

	public void setAvatarRetado(String avatarRetado) {
		this.avatarRetado = avatarRetado;
	}

	public int getPuntosRetador() {
		return puntosRetador;
	}

	public void setPuntosRetador(int puntosRetador) {
		this.puntosRetador = puntosRetador;
	}

	public int getPuntosRetado() {
		return puntosRetado;
	}

	public void setPuntosRetado(int puntosRetado) {
		this.puntosRetado = puntosRetado;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
