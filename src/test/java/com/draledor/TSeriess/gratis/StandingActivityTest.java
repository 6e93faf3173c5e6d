/*
 * Robolectric tests of the standings screen by points and by record. open waits until the
 * flCargando loading view is no longer visible, then gives the list a size so its rows exist. Each
 * test reads the header row for the logged-in user, which findViewById finds in the content view
 * through the same ids as the list rows, and some rows of the list.
 */
package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandingActivityTest extends AppTest {

    private static StandingActivity open(Intent intent) {
        StandingActivity activity = Robolectric.buildActivity(StandingActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.flCargando).getVisibility() != View.VISIBLE);
        layout(activity.findViewById(R.id.rvClasificacion));
        return activity;
    }

    private static RecyclerView list(StandingActivity activity) {
        return activity.findViewById(R.id.rvClasificacion);
    }

    private static void assertRow(View row, String posicion, String nombre, String puntos) {
        assertEquals(posicion, text(row, R.id.tvPosicion));
        assertEquals(nombre, text(row, R.id.tvNombre));
        assertEquals(puntos, text(row, R.id.tvPuntos));
    }

    @Test
    public void byPointsListsAtMost100InTheServersOrderWithTheUsersPosition() throws Exception {
        // Registers 100 extra users with 0 points straight through the server's URL. With the five
        // seeded users that makes 105, so the limit of 100 rows is exceeded.
        for (int i = 0; i < 100; i++)
            new URL("http://gamescores.example/TM/controladores/controlador-users.php?opcion=registerUser&nombre_user=u"
                    + i + "&email=u" + i + "@correo.example&pass=0").openStream().close();
        // u99 is the last user registered with 0 points. Its header position of 105º shows that
        // the position counts the whole server list, not just the 100 rows kept.
        writeUser("u99\n0\n0");
        StandingActivity activity = open(new Intent());

        // The header is found on all 105 users; the list keeps the first 100
        assertRow(activity.findViewById(android.R.id.content), "105º", "u99", "0");
        assertEquals(100, list(activity).getAdapter().getItemCount());
        assertRow(list(activity).getChildAt(0), "1º", "luis", "300");
        assertRow(list(activity).getChildAt(1), "2º", "pablo", "200");
    }

    @Test
    public void byRecordSortsTheListAndShowsTheServersRecord() throws Exception {
        // The file says record 7 but the header expects 30, so the header takes the server's value
        // for the user rather than the one in user.txt.
        writeUser("ana\n120\n7");
        StandingActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), StandingActivity.class)
                .putExtra("clasificacion", false));

        assertRow(activity.findViewById(android.R.id.content), "2º", "ana", "30");
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertRow(list(activity).getChildAt(0), "1º", "marta", "45");
        // Sorting by record puts pablo, second by points, last with 5.
        assertRow(list(activity).getChildAt(4), "5º", "pablo", "5");
    }

    @Test
    public void nobodyLoggedInLeavesTheHeaderEmptyAndServerDownShowsTheError() throws Exception {
        writeUser("");
        StandingActivity activity = open(new Intent());
        // With nobody logged in, the header's three fields stay empty while the list still loads
        // all five users.
        assertRow(activity.findViewById(android.R.id.content), "", "", "");
        assertEquals(5, list(activity).getAdapter().getItemCount());

        server.stop();
        // Built without open, because the test waits for the Snackbar rather than for the loading
        // view.
        activity = Robolectric.buildActivity(StandingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.error_conexion), snackbar(activity));
    }
}
