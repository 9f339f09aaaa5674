/*
 * Holds one played match as read-only values: the real goals in golesLocal and golesVisitante, the
 * user's predicted goals in the p-prefixed pair, the joker flag and the points the server awarded.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for a played match: real score, the user's predicted score, joker and points won.
 */
public class ResultadoPronostico {
	private int idPartido;
	private String local;
	private String visitante;
	private int golesLocal;
	private int golesVisitante;
	/**
	 * Predicted home goals, kept beside the real ones so a row can show both scores, such as 2-1
	 * real against 1-1 predicted.
	 */
	private int pGolesLocal;
	private int pGolesVisitante;
	private boolean joker;
	private int puntos;
	private String nombreLocal;
	private String nombreVisitante;

	/**
	 * Arguments follow the field order; idPartido is stored but has no getter.
	 */
	public ResultadoPronostico(int idPartido, String local, String visitante, int golesLocal, int golesVisitante, int pGolesLocal, int pGolesVisitante, boolean joker, int puntos, String nombreLocal, String nombreVisitante) {
		this.idPartido = idPartido;
		this.local = local;
		this.visitante = visitante;
		this.golesLocal = golesLocal;
		this.golesVisitante = golesVisitante;
		this.pGolesLocal = pGolesLocal;
		this.pGolesVisitante = pGolesVisitante;
		this.joker = joker;
		this.puntos = puntos;
		this.nombreLocal = nombreLocal;
		this.nombreVisitante = nombreVisitante;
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

	public int getpGolesLocal() {
		return pGolesLocal;
	}

	public int getpGolesVisitante() {
		return pGolesVisitante;
	}

	public String getNombreLocal() {
		return nombreLocal;
	}

	public String getNombreVisitante() {
		return nombreVisitante;
	}

	public boolean isJoker() {
		return joker;
	}

	public int getPuntos() {
		return puntos;
	}
}
