/*
 * Holds one ranking entry as four strings: user name, email, accumulated points and record, all
 * kept as text just as parsed from the server response. StandingActivity builds instances from
 * each parsed item, matches the logged-in name against getNombre_user ignoring case, and sorts by
 * parsing getRecord as an integer, so the record must hold integer text for that sort.
 */
package com.draledor.TSeriess.gratis;

public class User {
    private String nombre_user;
    private String email;
    private String puntos_acumulados;
    private String record;

    public User(String nombre_user, String email, String puntos_acumulados, String record) {
        this.nombre_user = nombre_user;
        this.email = email;
        this.puntos_acumulados = puntos_acumulados;
        this.record = record;
    }

    public String getNombre_user() {
        return nombre_user;
    }

    public void setNombre_user(String nombre_user) {
        this.nombre_user = nombre_user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPuntos_acumulados() {
        return puntos_acumulados;
    }

    public void setPuntos_acumulados(String puntos_acumulados) {
        this.puntos_acumulados = puntos_acumulados;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
