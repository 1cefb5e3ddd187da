/*
 * Keys of the default SharedPreferences entries that the activities read, plus the two stored
 * values of the orientation setting.
 */
package com.jallano.navegador;

public class MyPreferences {

    public static final String PREF_URL         = "url";
    public static final String PREF_ORIENTACIO  = "orientacio";
    public static final String PREF_SORTIR_ENRERE = "sortir_enrere";
    public static final String PREF_MULTI       = "multi";
    public static final String PREF_PASSWORD    = "password";

    public static final String ORIENTACIO_HORITZONAL = "1";
    public static final String ORIENTACIO_VERTICAL = "2";

}
