package com.norlezo.deposito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.stubserver.StubServer;
import com.norlezo.deposito.utils.Constantes;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: starts the stand-in backend on a free port of this machine, points the app at it
 * through its API_SERVER preference, and offers the waits that the app's network callbacks need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public StubServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has new temporary folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Each test is a fresh start of the app: its singletons would otherwise keep the last test's preferences and caches.
        for (Class<?> singleton : new Class<?>[]{StorageHelper.class, UserController.class,
                com.norlezo.deposito.model.controller.OrderController.class,
                com.norlezo.deposito.model.controller.PaymentController.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = StubServer.start(0, null);
        StorageHelper.getInstance().putPreferences("API_SERVER", server.baseUrl());
        StorageHelper.getInstance().putPreferences("database", "LIVE");
        routeFileHost(server.port());
    }

    /**
     * The app's file hosts (Constantes.PDF_URL and the fixed files.example, outside hosts) are the stand-in server of
     * this test: the process-wide https handler sends those hosts to it, as a hosts file would; any other https host
     * is unknown.
     */
    private static void routeFileHost(int port) {
        System.setProperty("stub.fileHostPort", String.valueOf(port));
        if (System.getProperty("stub.fileHostRouted") != null) return;
        System.setProperty("stub.fileHostRouted", "true");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!Arrays.asList(Constantes.PDF_URL_DEFAULT, Constantes.PDF_URL_AMAZON, Constantes.PDF_URL_GOOGLE,
                        "https://files.example/").contains("https://" + url.getHost() + "/")) throw new UnknownHostException(url.getHost());
                return new URL("http", "127.0.0.1", Integer.getInteger("stub.fileHostPort"), url.getFile()).openConnection();
            }
        });
    }

    /** Lets the calls still in flight finish inside this test, so that no late reply reaches the next one. */
    @After
    public void stopServer() throws Exception {
        okhttp3.OkHttpClient client = callsDone();
        if (client != null) client.connectionPool().evictAll();
        server.stop();
    }

    /** Runs the main looper until the app's calls in flight have finished and their replies are handled. */
    public static okhttp3.OkHttpClient callsDone() throws Exception {
        java.lang.reflect.Field shared = com.norlezo.deposito.model.rest.SMRestServices.class.getDeclaredField("mClient");
        shared.setAccessible(true);
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) shared.get(null);
        long end = System.currentTimeMillis() + 5000;
        while (client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return client;
    }

    /** Logs in as the login screen does (UserController.onLogin, then onUser for the permissions). */
    public void login(String user, String password) {
        boolean[] done = new boolean[2];
        UserController.getInstance().onLogin(new User(user, password), true, new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int code) {
                done[0] = true;
            }

            @Override
            public void onFailure(IOException e, int code) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        UserController.getInstance().onUser(UserController.getInstance().getUser(), new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int code) {
                done[1] = true;
            }

            @Override
            public void onFailure(IOException e, int code) {
                done[1] = true;
            }
        });
        waitFor(() -> done[1]);
    }

    public void loginAdmin() {
        login("admin", "admin123");
    }

    /** Runs the main looper until the condition holds (network replies arrive on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        if (extras != null) intent.putExtras(extras);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    public static Intent lastStarted;

    /** The class name (or action) of the next activity the given one started, as the host would start it (kept in lastStarted). */
    public static String nextStartedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) lastStarted = next;
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    public static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
