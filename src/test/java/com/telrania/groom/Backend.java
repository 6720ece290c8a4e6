package com.telrania.groom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import parseserver.ParseServer;

/** Starts the stand-in backend at the app's parse_server_url and runs the main looper while answers arrive. */
public final class Backend {

    private Backend() {
    }

    public static void start() throws Exception {
        ParseServer.start(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url), new File("stubs/parseserver/data"));
    }

    /** FileProvider keeps the storage roots it first saw for good; each test has other folders. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
