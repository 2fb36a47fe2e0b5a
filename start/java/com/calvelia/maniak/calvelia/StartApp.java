/*
 * Runs the splash start end to end against a live local web service and reports what it produced.
 * AsyncTask work is captured by a paused executor, so the test alternates running queued
 * background tasks and idling the main looper until none remain, then moves the clock past the
 * splash delay. The stored rows are counted by opening the database file directly. The activity
 * the splash launched is built from its intent, laid out at the configured screen size, walked for
 * visible text and drawn to a bitmap.
 */
package com.calvelia.maniak.calvelia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.webservice.WebServiceStub;

/**
 * The app's start as it is run here: the web-service stand-in on 127.0.0.1 with Sync's setting
 * pointed at it, SplashScreenActivity launched in Robolectric, its 3 s splash and background sync
 * let run; then the rows the sync stored, and the screen it reaches: its visible texts, printed,
 * and a PNG in target/start.png. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServiceStub server = new WebServiceStub();
        server.start();
        // The property is set before the splash is built, so Sync reads the local server's
        // address.
        System.setProperty("webservice.host", server.getBaseUrl());
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now wait in this executor instead of running on their own, which lets the
        // loop below decide when they run.
        ShadowPausedAsyncTask.overrideExecutor(background);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        while (background.runAll() > 0) shadowOf(getMainLooper()).idle();
        // The 3 s splash delay only fires once the paused main looper's clock is moved on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The file is opened read-only by name, apart from the app's own database access.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("CalveLia.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (String table : new String[]{"tblProducts", "tblCategories", "tblSubcategories", "tblCards", "tabQuizzes"}) {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                c.moveToFirst();
                System.out.println("synced " + table + ": " + c.getInt(0) + " rows");
            }
        }
        db.close();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity is built with the launching intent itself, so its extras reach the screen.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);

        // The size comes from the decor view as laid out under the qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates target/ when it does not exist yet, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the view tree depth-first. A view that is not shown is skipped along with its whole
     * subtree, and each non-empty TextView, including subclasses such as buttons, prints its text.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
