package com.telrania.groom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import parseserver.ParseServer;

/** Starts the stand-in backend at the app's parse_server_url and runs the main looper while answers arrive. */
public final class Backend {

    private Backend() {
    }

    public static void start() throws Exception {
        ParseServer.start(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url), new File("stubs/parseserver/data"));
    }

    /** Runs the main looper, moving its clock 50 ms a round (Picasso delays its results), until done or 20 s pass. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
