/*
 * Plain holder for one row of a player's per-jornada record: nine int fields, the rival string and
 * a double pts, each with a getter and a setter that store values without checks.
 */
package com.dravetor.fantasyfutbol;

public class PlayerActivity {
    private int jornada;
    private String rival;
    private int min;
    private int ga;
    private int ast;
    private int gc;
    private int tr;
    private int ta;
    private int pa;
    private int pf;
    /**
     * Points are kept as a double, so fractional values survive, unlike the int counters.
     */
    private double pts;

    /**
     * The parameter order is jornada, rival, min, ga, ast, ta, tr, gc, pf, pa, pts, which differs
     * from the field declaration order. PlayerDetailsDialog passes the JSON keys gs, ama and roj
     * into ga, ta and tr, so callers must follow these parameter positions, not the field list.
     */
    public PlayerActivity(int jornada, String rival, int min, int ga, int ast, int ta, int tr, int gc, int pf, int pa, double pts) {
        this.jornada = jornada;
        this.rival = rival;
        this.min = min;
        this.ga = ga;
        this.ast = ast;
        this.ta = ta;
        this.tr = tr;
        this.gc = gc;
        this.pf = pf;
        this.pa = pa;
        this.pts = pts;
    }

    public int getJornada() {
        return jornada;
    }

    public void setJornada(int jornada) {
        this.jornada = jornada;
    }

    public String getRival() {
        return rival;
    }

    public void setRival(String rival) {
        this.rival = rival;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getGa() {
        return ga;
    }

    public void setGa(int ga) {
        this.ga = ga;
    }

    public int getAst() {
        return ast;
    }

    public void setAst(int ast) {
        this.ast = ast;
    }

    public int getTa() {
        return ta;
    }

    public void setTa(int ta) {
        this.ta = ta;
    }

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getGc() {
        return gc;
    }

    public void setGc(int gc) {
        this.gc = gc;
    }

    public int getPf() {
        return pf;
    }

    public void setPf(int pf) {
        this.pf = pf;
    }

    public int getPa() {
        return pa;
    }

    public void setPa(int pa) {
        this.pa = pa;
    }

    public double getPts() {
        return pts;
    }

    public void setPts(double pts) {
        this.pts = pts;
    }
}
