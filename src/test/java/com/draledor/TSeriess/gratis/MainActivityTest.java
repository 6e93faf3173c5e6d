/*
 * Robolectric tests for MainActivity's video list and its buttons. Each row must show its video's
 * title and grade and load its image, and a reused row must not get an earlier video's image.
 * Tapping an image must start Reproductor2Activity, passing the video both as extras and in
 * General's static fields. The profile and standings buttons must start the right screens. Each
 * test builds a fresh activity through start(), and helpers such as layout, text, waitFor,
 * readUser and writeUser are inherited from AppTest.
 */
package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list goes through layout before any row is read by its child index.
        layout(activity.findViewById(R.id.rvVideos));
        return activity;
    }

    private static View row(MainActivity activity, int index) {
        // getChildAt counts attached child views, which match adapter positions only while the
        // list is unscrolled.
        return ((RecyclerView) activity.findViewById(R.id.rvVideos)).getChildAt(index);
    }

    @Test
    public void listShowsEachVideoAndLoadsItsImage() {
        MainActivity activity = start();
        List<Video> videos = MainActivity.leerVideos(activity);
        // The count is tied to the data that leerVideos reads, so this breaks if that data changes
        // size.
        assertEquals(5, videos.size());
        List<View> imagenes = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            assertEquals(videos.get(i).getTitulo(), text(row(activity, i), R.id.tvTitulo));
            // The tvAutor view is expected to show the video's grade from getNota, not an author.
            assertEquals(videos.get(i).getNota(), text(row(activity, i), R.id.tvAutor));
            // Image views are collected first, so every row's text is checked before any wait on
            // downloads.
            imagenes.add(row(activity, i).findViewById(R.id.ivImagen));
        }
        // Tag "1" marks an image that loaded
        for (View imagen : imagenes)
            waitFor(() -> "1".equals(imagen.getTag()));
    }

    @Test
    public void reusedRowShowsNoImageOfItsEarlierVideo() {
        MainActivity activity = start();
        RecyclerView lista = activity.findViewById(R.id.rvVideos);
        List<Video> videos = MainActivity.leerVideos(activity);
        // Video 1 is replaced, so the row's second binding points at an image other than video
        // 0's.
        videos.set(1, new Video("v999", "Sin imagen", "5.0", "Drama", "http://juego-usuarios.example/sin-imagen.png"));
        // A separate adapter whose holders are created and bound by hand, outside the
        // RecyclerView's own layout pass.
        VideosAdapter adapter = new VideosAdapter(videos, activity);

        // The row is bound to video 0 and reused for video 1 before video 0's image arrives
        VideosAdapter.VideoViewHolder fila = adapter.onCreateViewHolder(lista, 0);
        adapter.onBindViewHolder(fila, 0);
        adapter.onBindViewHolder(fila, 1);
        // Downloads run one after another: once this one shows, the row's two have ended
        VideosAdapter.VideoViewHolder otra = adapter.onCreateViewHolder(lista, 0);
        adapter.onBindViewHolder(otra, 2);
        waitFor(() -> "1".equals(otra.ivImagen.getTag()));
        // A null drawable shows that neither of the row's two downloads left a picture in the
        // reused row.
        assertNull(fila.ivImagen.getDrawable());
    }

    @Test
    public void tapOnImageOpensThePlayerWithTheVideo() {
        MainActivity activity = start();
        Video video = MainActivity.leerVideos(activity).get(3);
        // Row 3 holds video 3 only because the list is unscrolled.
        row(activity, 3).findViewById(R.id.ivImagen).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Reproductor2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getId(), intent.getStringExtra("id"));
        assertEquals(video.getTitulo(), intent.getStringExtra("titulo"));
        assertEquals(video.getNota(), intent.getStringExtra("nota"));
        assertEquals(video.getGenero(), intent.getStringExtra("genero"));
        // The same fields must also land in General's static fields, so both routes have to stay
        // in step.
        assertEquals(video.getId(), General.id);
        assertEquals(video.getTitulo(), General.titulo);
        assertEquals(video.getNota(), General.nota);
        assertEquals(video.getGenero(), General.genero);
    }

    @Test
    public void profileButtonOpensSignUpOrProfile() throws Exception {
        MainActivity activity = start();
        // With an empty stored user, the profile button has to lead to RegistroActivity.
        assertEquals("", readUser());
        activity.findViewById(R.id.btPerfil).performClick();
        assertEquals(RegistroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A three-line user record switches the same button to PerfilActivity without restarting
        // the activity, so the stored user is checked on each click.
        writeUser("ana\n120\n30");
        activity.findViewById(R.id.btPerfil).performClick();
        assertEquals(PerfilActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void standingsButtonsOpenStandingsByPointsAndByRecord() {
        MainActivity activity = start();
        activity.findViewById(R.id.btClasPuntos).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandingActivity.class.getName(), intent.getComponent().getClassName());
        // The points standings must carry no clasificacion extra at all.
        assertFalse(intent.hasExtra("clasificacion"));

        activity.findViewById(R.id.btClasRecord).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StandingActivity.class.getName(), intent.getComponent().getClassName());
        // A default of true makes this pass only if the record button puts an explicit false.
        assertFalse(intent.getBooleanExtra("clasificacion", true));
    }
}
