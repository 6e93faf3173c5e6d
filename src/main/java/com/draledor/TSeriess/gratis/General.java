package com.draledor.TSeriess.gratis;

/**
 * The video last chosen in the list, shared between screens.
 */
public class General {
    public static String id;
    public static String titulo;
    public static String nota;
    public static String genero;
}
