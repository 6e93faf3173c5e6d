/*
 * Holds two mutable int values, set together by the constructor and then read or replaced one at a
 * time through its accessors.
 */
package com.draledor.TSeriess.gratis;

public class Tiempo {
    int tiempo1;
    int tiempo2;

    public Tiempo(int tiempo1, int tiempo2){
        this.tiempo1 = tiempo1;
        this.tiempo2 = tiempo2;
    }

    public int getTiempo1() {
        return tiempo1;
    }

    public int getTiempo2() {
        return tiempo2;
    }

    public void setTiempo1(int tiempo1) {
        this.tiempo1 = tiempo1;
    }

    public void setTiempo2(int tiempo2) {
        this.tiempo2 = tiempo2;
    }
}
