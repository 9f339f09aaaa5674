/*
 * Holds one prediction match. The ids, club keys and names, date and tendency counts are
 * read-only. The predicted goals and the joker are the only values with setters, so they alone can
 * change after construction.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for a coming match of the prediction pool: teams, the user's predicted goals, joker, tendencies and whether it was sent.
 */
public class PartidoQuiniela {
	private int idPartido;
	private String local;
	private String visitante;
	private int golesLocal;
	private int golesVisitante;
	private int estado;
	private String fecha;
	/**
	 * Whether the joker is placed on this match; setJoker changes it.
	 */
	private boolean joker;
	/**
	 * The three tendency values arrive as integers for a home win, an away win and a draw.
	 */
	private int localgana;
	private int visitantegana;
	private int empate;
	/**
	 * Whether a prediction for this match has already been sent.
	 */
	private boolean pronosticado;
	private String nombreLocal;
	private String nombreVisitante;

	/**
	 * Arguments follow the field order, with the two display names last, after pronosticado.
	 */
	public PartidoQuiniela(int idPartido, String local, String visitante, int golesLocal, int golesVisitante, int estado, String fecha, boolean joker, int localgana, int visitantegana, int empate, boolean pronosticado, String nombreLocal, String nombreVisitante) {
		this.idPartido = idPartido;
		this.local = local;
		this.visitante = visitante;
		this.golesLocal = golesLocal;
		this.golesVisitante = golesVisitante;
		this.estado = estado;
		this.fecha = fecha;
		this.joker = joker;
		this.localgana = localgana;
		this.visitantegana = visitantegana;
		this.empate = empate;
		this.pronosticado = pronosticado;
		this.nombreLocal = nombreLocal;
		this.nombreVisitante = nombreVisitante;
	}

	public int getIdPartido() {
		return idPartido;
	}

	public String getLocal() {
		return local;
	}

	public String getVisitante() {
		return visitante;
	}

	public int getGolesLocal() {
		return golesLocal;
	}

	public int getGolesVisitante() {
		return golesVisitante;
	}

	public String getFecha() {
		return fecha;
	}

	public boolean getJoker() {
		return joker;
	}

	public int getLocalgana() {
		return localgana;
	}

	public int getVisitantegana() {
		return visitantegana;
	}

	public int getEmpate() {
		return empate;
	}

	public boolean isPronosticado() {
		return pronosticado;
	}

	public String getNombreLocal() {
		return nombreLocal;
	}

	public String getNombreVisitante() {
		return nombreVisitante;
	}

	/**
	 * The setters make no checks: any goal count, a negative one included, is stored as given.
	 */
	public void setJoker(boolean joker) {
		this.joker = joker;
	}

	public void setGolesLocal(int golesLocal) {
		this.golesLocal = golesLocal;
	}

	public void setGolesVisitante(int golesVisitante) {
		this.golesVisitante = golesVisitante;
	}
}
