/*
 * Starts the app by making sure user.txt exists in the app's files directory. It then fills the
 * list from the raw videos resource and wires three buttons. The profile button opens either the
 * profile or the sign-up screen, depending on whether user.txt holds any bytes. Both standing
 * buttons open StandingActivity, and only the record one adds the clasificacion extra.
 */
package com.draledor.TSeriess.gratis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the video list, and the buttons to the profile and the two standings. user.txt
 * holds the logged-in user's name, points and record; it is empty when nobody is logged in.
 */
public class MainActivity extends AppCompatActivity {

    private RecyclerView rvVideos;
    private Button btPerfil, btClasPuntos, btClasRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // RegistroActivity writes a new user only into an existing user.txt
        final File file = new File(getFilesDir(), "user.txt");
        // Creating the file only when it is missing keeps a logged-in user's data across launches.
        // A failure is only printed; File.length() then gives 0 for the absent file, and the
        // profile button offers sign-up.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        rvVideos = findViewById(R.id.rvVideos);
        btPerfil = findViewById(R.id.btPerfil);
        btClasPuntos = findViewById(R.id.btClasPuntos);
        btClasRecord = findViewById(R.id.btClasRecord);

        rvVideos.setLayoutManager(new LinearLayoutManager(this));
        // leerVideos reads the resource afresh on each call, so Reproductor2Activity's own call
        // gets the same order, and list indexes line up between the two screens.
        rvVideos.setAdapter(new VideosAdapter(leerVideos(this), this));

        btPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is read at each tap rather than once in onCreate, so the choice
                // follows whatever other screens have since written into or emptied from the file.
                if (file.length() > 0)
                    startActivity(new Intent(MainActivity.this, PerfilActivity.class));
                else
                    startActivity(new Intent(MainActivity.this, RegistroActivity.class));
            }
        });

        btClasPuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StandingActivity.class));
            }
        });

        btClasRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, StandingActivity.class);
                // Only this button sets the extra; the points button sends none at all.
                i.putExtra("clasificacion", false);
                startActivity(i);
            }
        });
    }

    // Reads res/raw/videos.txt: a video a line, as id;titulo;nota;genero;imagen
    public static List<Video> leerVideos(Context context) {
        List<Video> videos = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.videos), StandardCharsets.UTF_8))) {
            String linea;
            while ((linea = reader.readLine()) != null) {
                // split drops trailing empty strings, so "a;b;c;d;" gives four parts and the line
                // is skipped, as is any line with too many or too few semicolons. An empty field
                // in the middle, as in "a;;c;d;e", still gives five parts and is kept.
                String[] campos = linea.split(";");
                if (campos.length == 5)
                    videos.add(new Video(campos[0], campos[1], campos[2], campos[3], campos[4]));
            }
        } catch (IOException e) {
            // An IOException stops the loop, and the videos read so far are returned, possibly
            // none.
            e.printStackTrace();
        }
        return videos;
    }
}
