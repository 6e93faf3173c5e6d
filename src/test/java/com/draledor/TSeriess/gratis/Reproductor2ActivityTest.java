/*
 * Robolectric tests of the player screen, opened the way a user opens it: through a tap in the
 * launcher's list, so the intent carries the extras the launcher's adapter puts in. The player is
 * read through the static Reproductor2Activity.p, whose stub class keeps the loaded id list and
 * the index playing.
 */
package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Reproductor2ActivityTest extends AppTest {

    /** Taps the image of the given row in the launcher's list and opens the screen it asks for. */
    private static Reproductor2Activity openFromLauncher(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rvVideos = main.findViewById(R.id.rvVideos);
        layout(rvVideos);
        rvVideos.getChildAt(index).findViewById(R.id.ivImagen).performClick();
        // The recorded intent is handed to a new activity by hand, since Robolectric does not
        // launch it.
        return Robolectric.buildActivity(Reproductor2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void openingAVideoPlaysIt() {
        Reproductor2Activity activity = openFromLauncher(2);
        Video video = MainActivity.leerVideos(activity).get(2);
        assertEquals(video.getTitulo(), text(activity.findViewById(android.R.id.content), R.id.tvTitulo));
        // Row 2 of the launcher and leerVideos' entry 2 agree because both read the same resource
        // in the same order.
        assertEquals(video.getId(), Reproductor2Activity.p.getCurrentVideoId());
    }

    @Test
    public void tapOnARowMovesThePlayerToItsVideo() {
        Reproductor2Activity activity = openFromLauncher(1);
        List<Video> videos = MainActivity.leerVideos(activity);
        RecyclerView rvVideos = activity.findViewById(R.id.rvVideos);
        layout(rvVideos);

        // Here the taps go to whole rows, unlike the image taps in the launcher. Moving down to 3
        // and then back to 0 checks the player in both directions.
        rvVideos.getChildAt(3).performClick();
        assertEquals(videos.get(3).getId(), Reproductor2Activity.p.getCurrentVideoId());
        rvVideos.getChildAt(0).performClick();
        assertEquals(videos.get(0).getId(), Reproductor2Activity.p.getCurrentVideoId());
    }
}
