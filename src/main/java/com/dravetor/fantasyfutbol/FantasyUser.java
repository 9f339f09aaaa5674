package com.dravetor.fantasyfutbol;

/**
 * The signed-in user, kept by the application. Its data lives in the FFSVData preferences.
 */
public class FantasyUser {
}
