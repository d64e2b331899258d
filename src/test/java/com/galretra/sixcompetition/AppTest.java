/*
 * Base class for the Robolectric tests. Before every test it starts the per-JVM StandInServer,
 * resets it, or brings it back if the last test stopped it or replaced it with a plain HttpServer.
 * The static block makes Retrofit post callbacks to the main looper, so waitUntil and waitAnswered
 * make progress by idling that looper while OkHttp's threads do the network work. Screens from
 * launch are destroyed after each test, but only once no API call is running, queued or waiting in
 * the main looper.
 */
package com.galretra.sixcompetition;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.galretra.sixcompetition.http.RetrofitUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.StandInServer;

import static org.junit.Assert.fail;

/**
 * What the tests share: the stand-in server the app is pointed at (one per test JVM, reset
 * before each test), and the host's part of letting the app's own threads run.
 */
public abstract class AppTest {
    /**
     * Created by the first test and replaced by serverBack; it is static so it lives across the
     * tests of one JVM.
     */
    protected static StandInServer server;
    /** The screens a test started, closed after it: RxBus and EventBus are static and keep them. */
    protected static final List<ActivityController<?>> opened = new ArrayList<>();

    static {
        // OkHttp keeps its JVM platform; Retrofit takes its Android one, which hands the callbacks
        // to the main looper as on a device (both tell the two apart by java.vm.name).
        new OkHttpClient();
        // The real name is saved and put back at once, so only what initializes inside new
        // Retrofit.Builder() sees Dalvik. OkHttpClient is built first so its platform is fixed
        // before the property changes.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    /** What answers in the stand-in's place while serverAnswers holds, else null. */
    private static HttpServer failing;
    /**
     * Set by serverDown and cleared by serverBack, so the next test's startServer starts a fresh
     * server instead of resetting a stopped one.
     */
    private static boolean down;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        } else if (down) {
            serverBack();
        } else {
            server.reset();
        }
    }

    /** Stops the stand-in server: the app's requests to it are refused until serverBack. */
    public static void serverDown() {
        server.stop();
        down = true;
    }

    /** Stops the stand-in server and answers every request at its address with this status and body. */
    public static void serverAnswers(int status, String body) throws IOException {
        serverDown();
        URI root = URI.create(server.url());
        // Binding the same host and port keeps the app's base URL pointing here; a backlog of 0
        // means the system default.
        failing = HttpServer.create(new InetSocketAddress(root.getHost(), root.getPort()), 0);
        failing.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // Every path gets the same reply. The announced length is the UTF-8 byte count, so a
            // two-character Chinese body announces 6 bytes.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        failing.start();
    }

    /** The stand-in server again at its address, seeded anew: earlier logins are gone. */
    public static void serverBack() throws IOException {
        if (failing != null) failing.stop(0);
        failing = null;
        server = StandInServer.start();
        down = false;
    }

    /** Runs the main looper until the condition holds, while the network and the app's threads work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A 15 s real-time deadline; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The short sleep leaves real time for OkHttp's threads to finish calls and post
                // their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until the app's API requests (RetrofitUtils' client) have all been answered
     * and handled: before a screen closes, so that no answer lands on a closed screen or in the next test.
     */
    public static void waitAnswered() {
        Dispatcher calls = calls();
        // The looper must be idle too, because an answer that has left the dispatcher is still
        // unhandled while its callback waits in the main queue.
        waitUntil("the app's requests", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The dispatcher of the app's API requests: the client of the Retrofit behind the ApiService proxy. */
    public static Dispatcher calls() {
        try {
            // The ApiService is a Retrofit.create proxy. Its handler is an inner class of
            // Retrofit, whose synthetic this$0 field holds the Retrofit that built it.
            Object handler = Proxy.getInvocationHandler(RetrofitUtils.getInstance());
            Field retrofit = handler.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            // The cast assumes the call factory is an OkHttpClient. A reflection failure becomes
            // an AssertionError, so the test fails instead of skipping the wait.
            return ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulling the view (a refresh layout) by dy pixels from its middle. */
    public static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // With dy 400 on a 200×600 view: down at (100,300), moves to y 400, 500, 600 and 700 in 10
        // ms steps, then up at 700 after 50 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Starts the screen of an intent the app sent, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        // setup() takes the screen through create, start and resume, as the system would after
        // startActivity.
        ActivityController<T> c = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(c);
        return c;
    }

    public static <T extends Activity> T open(Intent intent) throws Exception {
        return AppTest.<T>launch(intent).get();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /** Closes the started screens once the app's requests have answered. */
    public static void closeAll() {
        // Waiting first keeps late answers from running on destroyed screens or spilling into the
        // next test. Clearing the list matters because it is static.
        waitAnswered();
        for (ActivityController<?> c : opened) c.destroy();
        opened.clear();
    }
}
