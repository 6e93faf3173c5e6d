/*
 * Robolectric tests of the profile screen with ana logged in. The @Before writes user.txt as name,
 * points and record on three lines. The first test checks the values taken from the file at once
 * and the standing positions that arrive later from the server. The second checks that log-out
 * empties the file and finishes the screen.
 */
package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfilActivityTest extends AppTest {

    @Before
    public void anaLoggedIn() throws Exception {
        writeUser("ana\n120\n30");
    }

    @Test
    public void showsTheUserAndPositionsByPointsAndRecord() {
        View vista = Robolectric.buildActivity(PerfilActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals("ana", text(vista, R.id.tvNombre));
        assertEquals("P: 120", text(vista, R.id.tvPuntos));
        assertEquals("R: 30", text(vista, R.id.tvRecord));

        // The positions are filled in only after the server answers, so the test waits for the
        // record one before reading both.
        waitFor(() -> !text(vista, R.id.tvRecordClas).isEmpty());
        // Points: luis 300, pablo 200, ana 120; record: marta 45, ana 30
        assertEquals("P: 3º", text(vista, R.id.tvPuntosClas));
        assertEquals("R: 2º", text(vista, R.id.tvRecordClas));
    }

    @Test
    public void logOutEmptiesTheUserAndCloses() throws Exception {
        PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        activity.findViewById(R.id.btCerrarSesion).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", readUser());
    }
}
