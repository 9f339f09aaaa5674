package com.dravetor.fantasyfutbol;

/**
 * Plain holder for a contest of the rankings.
 */
public class Concurso {
	private int idConcurso;
	private String nombreConcurso;

	public Concurso(int idConcurso, String nombreConcurso) {
		this.idConcurso = idConcurso;
		this.nombreConcurso = nombreConcurso;
	}

	public int getIdConcurso() {
		return idConcurso;
	}
}
