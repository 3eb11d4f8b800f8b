package com.albeza.albeza_shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.albeza.albeza_shop.app.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend replacement, points the app at it, and drives the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The in-process backend with the seed data, and the app's server setting pointing at it. */
    public static Backend backend() throws Exception {
        Backend backend = new Backend(0, "stubs/server/seed.json");
        backend.start();
        pointAt(backend.baseUrl());
        return backend;
    }

    /** Runs a load with the backend stopped and waits for its network error; then starts the backend again (on a new port) for the app. */
    public static void failOnNetwork(Backend backend, Runnable load) throws Exception {
        backend.stop();
        int shown = ShadowToast.shownToastCount();
        load.run();
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        backend.start();
        pointAt(backend.baseUrl());
    }

    /** A local server that answers every request with an empty body, with the app's server setting pointing at it; the caller stops it. */
    public static HttpServer emptyReplies() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        pointAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/core2/");
        return empty;
    }

    private static void pointAt(String coreUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences("albeza_shop", Context.MODE_PRIVATE).edit()
                .putInt("change_key", 1).putString("core_url", coreUrl).commit();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the login screen's own key request is answered (the key, or an error toast): a click before it would log in twice. */
    public static void awaitLoginKey() throws InterruptedException {
        idleUntil(() -> !TextUtils.isEmpty(MyApplication.publicKey) || ShadowToast.shownToastCount() > 0);
    }

    /** Builds the next app screen that the given one started (system screens skipped), after idling for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next[0]);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, next[0]).setup().visible().get();
    }
}
