/*
 * Collects a team's values through setters and returns the name, user, avatar, favourite club,
 * points and ranking through getters. The transfers, bank, gender and wildcard are only written
 * here.
 */
package com.dravetor.fantasyfutbol;

/**
 * Plain holder for the team that ShowTeam shows.
 */
public class TeamData {
	/**
	 * A new instance starts with every number at zero and every string null until its setter runs.
	 */
	private int availableTransfers;
	private double bank;
	private String eqfav;
	private String gender;
	private String teamName;
	private String userName;
	private int wildcard;
	private int ranking;
	private int puntos;
	private String avatar;

	public String getTeamName() {
		return teamName;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEqfav() {
		return eqfav;
	}

	public int getPuntos() {
		return puntos;
	}

	public int getRanking() {
		return ranking;
	}

	/**
	 * Each setter stores its value as given; nothing is checked or derived.
	 */
	public void setAvailableTransfers(int availableTransfers) {
		this.availableTransfers = availableTransfers;
	}

	public void setBank(double bank) {
		this.bank = bank;
	}

	public void setEqfav(String eqfav) {
		this.eqfav = eqfav;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWildcard(int wildcard) {
		this.wildcard = wildcard;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setPuntos(int puntos) {
		this.puntos = puntos;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
