package com.draledor.TSeriess.gratis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the video list from the chosen video (extra id) on, and lists the same videos; a tap on a
 * row moves the player to it (VideosAdapter).
 */
public class Reproductor2Activity extends AppCompatActivity {

    public static YouTubePlayer p;
    // Index in the list of the video playing
    public static int indexActual;

    private TextView tvTitulo;
    private RecyclerView rvVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproductor2);

        tvTitulo = findViewById(R.id.tvTitulo);
        rvVideos = findViewById(R.id.rvVideos);

        tvTitulo.setText(getIntent().getStringExtra("titulo"));

        List<Video> videos = MainActivity.leerVideos(this);
        List<String> ids = new ArrayList<>();
        for (Video video : videos)
            ids.add(video.getId());
        indexActual = ids.indexOf(getIntent().getStringExtra("id"));

        p = new YouTubePlayer();
        p.loadVideos(ids, indexActual, 0);

        rvVideos.setLayoutManager(new LinearLayoutManager(this));
        rvVideos.setAdapter(new VideosAdapter(videos, this));
    }
}
