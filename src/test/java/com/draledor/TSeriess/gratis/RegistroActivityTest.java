/*
 * Robolectric tests of sign-up and log-in against the users server that AppTest starts, each
 * beginning with an empty user.txt. signUp and logIn each build a fresh activity, fill one form
 * and click its button, so every call is a new screen. Success shows as the activity finishing
 * with name, points and record written to user.txt. Each failure shows as its own Snackbar
 * message.
 */
package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistroActivityTest extends AppTest {

    @Before
    public void nobodyLoggedIn() throws Exception {
        writeUser("");
    }

    private static RegistroActivity signUp(String nombre, String email, String pass, String confirmacion) {
        RegistroActivity activity = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUserName)).setText(nombre);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPass)).setText(pass);
        ((EditText) activity.findViewById(R.id.etPassConfirm)).setText(confirmacion);
        activity.findViewById(R.id.btRegistrar).performClick();
        return activity;
    }

    private static RegistroActivity logIn(String email, String pass) {
        RegistroActivity activity = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etEmailL)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassL)).setText(pass);
        activity.findViewById(R.id.btLogIn).performClick();
        return activity;
    }

    @Test
    public void signUpStoresTheNewUserAndCloses() throws Exception {
        // The password holds a space, a non-ASCII letter and an ampersand. The server splits its
        // query on & and URL-decodes each part, so these reach it intact only if the app encodes
        // them.
        RegistroActivity activity = signUp("Nuevo", "nuevo@correo.example", "clave ñ&1", "clave ñ&1");
        waitFor(activity::isFinishing);
        // A new user is stored with 0 points and a record of 0.
        assertEquals("Nuevo\n0\n0", readUser());

        // The server keeps the user, and the password's hash matches the one that log-in sends
        writeUser("");
        waitFor(logIn("nuevo@correo.example", "clave ñ&1")::isFinishing);
        assertEquals("Nuevo\n0\n0", readUser());
    }

    @Test
    public void logInStoresTheServersUserAndCloses() throws Exception {
        RegistroActivity activity = logIn("ana@correo.example", "ana123");
        waitFor(activity::isFinishing);
        assertEquals("ana\n120\n30", readUser());
    }

    @Test
    public void errorsShowTheirMessage() throws Exception {
        // An empty e-mail alone, with the other fields filled, must still give the fill-in
        // message.
        RegistroActivity activity = signUp("x", "", "a", "a");
        assertEquals(activity.getString(R.string.rellena), snackbar(activity));
        activity = signUp("x", "x@correo.example", "a", "b");
        assertEquals(activity.getString(R.string.pass_no_coinciden), snackbar(activity));
        activity = signUp("ANA", "x@correo.example", "a", "a");
        assertEquals(activity.getString(R.string.error_existe), snackbar(activity));
        activity = signUp("x", "Luis@Correo.example", "a", "a");
        assertEquals(activity.getString(R.string.error_existe), snackbar(activity));
        // A wrong password for a known e-mail gives no_existe.
        activity = logIn("ana@correo.example", "otra");
        assertEquals(activity.getString(R.string.no_existe), snackbar(activity));

        // With the server stopped, log-in and sign-up give different messages, and the final check
        // shows that neither wrote to user.txt.
        server.stop();
        activity = logIn("ana@correo.example", "ana123");
        assertEquals(activity.getString(R.string.error_conexion), snackbar(activity));
        activity = signUp("x", "x@correo.example", "a", "a");
        assertEquals(activity.getString(R.string.error_registro), snackbar(activity));
        assertEquals("", readUser());
    }
}
