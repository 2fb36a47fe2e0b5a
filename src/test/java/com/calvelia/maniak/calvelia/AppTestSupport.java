package com.calvelia.maniak.calvelia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.webservice.WebServiceStub;

/**
 * Test support: a fresh web-service stand-in on one port for the whole run (Sync reads its
 * address once), AsyncTasks held until runTasks(), and the database connection reset per test.
 */
public final class AppTestSupport {
    private static int port;
    private static WebServiceStub server;
    private static PausedExecutorService background;

    private AppTestSupport() {}

    /** Call from @Before. */
    public static void setUp() throws Exception {
        if (server != null) server.stop();
        server = new WebServiceStub(port);
        server.start();
        port = server.getPort();
        System.setProperty("webservice.host", server.getBaseUrl());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        BillingClient.TEST_PURCHASES.clear();
        Class<?> connection = Class.forName("com.calvelia.maniak.calvelia.database.DBConnection");
        Field instance = connection.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void stopServer() {
        server.stop();
    }

    /** Runs the held background tasks and the main looper until both are empty. */
    public static void runTasks() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The background content sync, as the splash screen starts it. */
    public static void sync() {
        new WebServiceAsync(context(), null, 0, "", "", null, (success, message) -> {}).execute();
        runTasks();
    }

    /** A time `seconds` ago, in the format the app stores last-login and last-read times. */
    public static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent that the app started last (and removed from the list), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity that the app asked to start last, created from its intent, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent next = nextStarted();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) return null;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The text of the TextView with this id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs one statement on the app's database, as a change from outside the app. */
    public static void exec(String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("CalveLia.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    /** The one value a query gives, as text (null values as "null"). */
    public static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("CalveLia.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : null;
        } finally {
            db.close();
        }
    }
}
