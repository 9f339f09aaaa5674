/*
 * Extends the player card with line-up data (a starter flag, a captain flag and a substitution
 * order), which are stored after the base card is built and exposed through getters and setters.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.util.DisplayMetrics;

public class JugadorMyTeam extends Jugador {
    private boolean titular;
    private boolean capitan;
    private int subsorder;


    public JugadorMyTeam(int idJugador, String nombre, String apellido, int posicion, String sobrenombre, double precio,
                         double puntos, int numero, String equipo, int estado, String nombreEquipo, Context context, String path, DisplayMetrics dm, boolean capitan, boolean titular, int subsorder) {
		super(idJugador, nombre, apellido, posicion, sobrenombre, precio, puntos, numero, equipo, estado, nombreEquipo, context, dm, path);

        // These are assigned only after the base constructor has run initView, so any initView
        // code, including the override below, sees them as false and 0.
        this.titular = titular;
        this.capitan=capitan;
        this.subsorder=subsorder;
        this.dm=dm;
        this.context=context;

    }

    @Override
    protected void initView() {
        super.initView();

    }

    public boolean isTitular() {
        return titular;
    }

    public void setTitular(boolean titular) {
        this.titular = titular;
    }

    public boolean isCapitan() {
        return capitan;
    }

    public void setCapitan(boolean capitan) {
        this.capitan = capitan;
    }

    public int getSubsorder() {
        return subsorder;
    }

    public void setSubsorder(int subsorder) {
        this.subsorder = subsorder;
    }
}
