/*
 * Starts a StubServer before each test and stores its base URL under the app's "server_url"
 * preference, so app code reads that preference and reaches the stub. The server is stopped after
 * the test. Tests reach the server through server(). waitFor is shared by the tests for conditions
 * that depend on network or looper work.
 */
package com.lorvidor.android.keyboard;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the stub server for one test with the app's server setting pointed at it. */
public class StubServerRule extends ExternalResource {

    private StubServer mServer;

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically; each test has its own files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The test reads the actual address through baseUrl rather than relying on a fixed one.
        mServer = StubServer.start(0);
        // commit is synchronous, so the URL is stored before the test body builds any activity
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", mServer.baseUrl()).commit();
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    public StubServer server() {
        return mServer;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time, while each pass advances the looper's clock by 100 ms
        // and sleeps 20 ms for real. A condition that already holds returns at once, without any
        // idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
