package com.draledor.TSeriess.gratis;

/**
 * One video of the list, read from res/raw/videos.txt. Every field is a string as written there;
 * imagen is the URL of its picture.
 */
public class Video {
    private String id;
    private String titulo;
    private String nota;
    private String genero;
    private String imagen;

    public Video(String id, String titulo, String nota, String genero, String imagen) {
        this.id = id;
        this.titulo = titulo;
        this.nota = nota;
        this.genero = genero;
        this.imagen = imagen;
    }

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getNota() {
        return nota;
    }

    public String getGenero() {
        return genero;
    }

    public String getImagen() {
        return imagen;
    }
}
