package com.draledor.TSeriess.gratis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import usersserver.UsersServer;

/** Starts the users server's stand-in for each test, and holds what the screens' tests share. */
public abstract class AppTest {

    protected UsersServer server;

    @Before
    public void startServer() throws IOException {
        server = UsersServer.start(80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static File userFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "user.txt");
    }

    protected static void writeUser(String text) throws IOException {
        Files.write(userFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String readUser() throws IOException {
        return new String(Files.readAllBytes(userFile().toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds: AsyncTasks post their results to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the Snackbar that the activity shows, once it shows one. */
    protected static String snackbar(Activity activity) {
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Gives a view a size, so that a RecyclerView in it creates its rows. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
