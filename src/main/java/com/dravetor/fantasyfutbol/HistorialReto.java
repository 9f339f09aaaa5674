/*
 * Holds one rival's challenge record as read-only values: the rival, the avatar key and the team
 * name, then the won, drawn and lost counts and the points for and against, each set once by the
 * constructor.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for the challenge record against one rival: won, drawn, lost, points for and against.
 */
public class HistorialReto {
	private String rival;
	private String avatar;
	private String nombreEquipo;
	private int pg;
	private int pe;
	private int pp;
	private int pf;
	private int pc;

	/**
	 * Arguments follow the field order: pg, pe, pp, then pf and pc.
	 */
	public HistorialReto(String rival, String avatar, String nombreEquipo, int pg, int pe, int pp, int pf, int pc) {
		this.rival = rival;
		this.avatar = avatar;
		this.nombreEquipo = nombreEquipo;
		this.pg = pg;
		this.pe = pe;
		this.pp = pp;
		this.pf = pf;
		this.pc = pc;
	}

	public String getRival() {
		return rival;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNombreEquipo() {
		return nombreEquipo;
	}

	public int getPg() {
		return pg;
	}

	public int getPe() {
		return pe;
	}

	public int getPp() {
		return pp;
	}

	public int getPf() {
		return pf;
	}

	public int getPc() {
		return pc;
	}
}
