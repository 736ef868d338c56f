/*
 * Shared ground for Robolectric tests: it starts a local back end and signs the app in through the
 * app's preference file, stores documents through the real DAO, and drives screens by clicking,
 * running the main looper and waiting for started activities. After each test the back end stops,
 * and the database singleton is closed and cleared.
 */
package com.velritec.scannerapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velritec.scannerapp.acitivity.MainActivity;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.database.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import model.DocumentParcel;

@RunWith(RobolectricTestRunner.class)
public abstract class ScannerTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots across tests, each of which has other folders. */
    @Before
    public void forgetFileProviderRoots() {
        // Reflection reaches the private static cache; emptying it makes FileProvider read its
        // paths again, so URIs point into this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private BackendServer backend;

    /** Starts the back end, which knows "user-1" by "token-1", and signs the app in with the token given. */
    protected void startBackend(String accessToken) throws IOException {
        backend = new BackendServer(0);
        backend.addUser("user-1", "token-1");
        // ApiClient reads this property on each getClient call, so every later client talks to
        // this server.
        System.setProperty("scanner.api.baseUrl", backend.getBaseUrl());
        // The file name is the one PreferenceUtil uses, so the app sees the token and user id;
        // commit writes them before the test goes on.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("AccessToken", accessToken).putString("UserId", "user-1").commit();
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Deletes the document on its screen, from the cloud too, and waits for the main screen. */
    protected void deleteWithCloud(AppCompatActivity activity) throws InterruptedException {
        // Each click idles the main looper, so the dialog is attached and the debounce is reset
        // before the next click.
        click(activity.findViewById(R.id.delete_btn));
        clickInDialog(activity, "confirm_delete", R.id.delete_with_cloud);
        awaitStarted(activity, MainActivity.class);
    }

    @After
    public void closeDatabase() {
        // Closing the private instance and then clearing it makes the next getInstance build a new
        // database instead of handing back a closed one.
        AppDatabase database = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        if (database != null) {
            database.close();
            ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        }
    }

    /** The editor's folder; the viewers' album folder is the public Pictures one. */
    protected File scanFolder() {
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Cam Scanning");
        folder.mkdirs();
        return folder;
    }

    protected static File albumFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cam Scanning");
    }

    /** A PNG of a white page with an orange left half and, if given, black text. */
    protected static File writeImage(File file, int width, int height, String text) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        // Without text the left half is orange; with text, black letters a quarter of the height
        // tall start a twentieth of the width in, on the middle line, so 400 by 200 gives 50-pixel
        // text at x 20 with its baseline at y 100.
        if (text == null) {
            paint.setColor(Color.rgb(200, 120, 60));
            canvas.drawRect(0, 0, width / 2f, height, paint);
        } else {
            paint.setTextSize(height / 4f);
            paint.setAntiAlias(true);
            canvas.drawText(text, width / 20f, height / 2f, paint);
        }
        // Creates any missing folders above the file, so callers can pass a path in a new folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected void grantStorage() {
        // Granted on the shadow application, so the app's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Stores a row and reads it back as the viewers' parcel. */
    protected DocumentParcel store(Document document) {
        AppDatabase.getInstance(app).documentDao().insert(document);
        // insert returns no id, so the row is found again by its final name, which should be
        // unique within a test.
        int id = AppDatabase.getInstance(app).documentDao().findByFinalName(document.finalName).id;
        return AppDatabase.getInstance(app).documentDao().findById(id);
    }

    protected <T extends AppCompatActivity> T openViewer(Class<T> screen, DocumentParcel parcel) {
        albumFolder().getParentFile().mkdirs();
        Intent intent = new Intent(app, screen).putExtra("documentParcel", parcel);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks an action of the share menu. */
    protected static void share(AppCompatActivity activity, int buttonId) {
        shadowOf(activity).clickMenuItem(R.id.share);
        clickInDialog(activity, "shareDialog", buttonId);
    }

    /** The stream that a started intent, or the one inside a chooser, shares. */
    protected static Uri sharedStream(Intent started) {
        // A chooser wraps the real intent in EXTRA_INTENT; a direct share carries the stream
        // itself.
        Intent shared = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        return shared.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with short real waits for other threads, until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: 200 times 100 ms is 20 s of looper time, and 200 times 25 ms is
        // about 5 s of real waiting, before the wait fails.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idleFor(100);
            // The real sleep gives other threads, such as the back end and network calls, time to
            // post their results to the main looper.
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Clicks a view; the debounced ButterKnife listeners take the next click after an idle. */
    protected static void click(View view) {
        view.performClick();
        // The idle lets the debounced listener reset, so the next click is taken.
        idle();
    }

    protected static void clickInDialog(AppCompatActivity activity, String tag, int buttonId) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A tag with no fragment, or a fragment without its dialog, makes this line throw and the
        // test fail.
        click(dialog.requireDialog().findViewById(buttonId));
    }

    protected static Intent awaitStarted(Activity activity, Class<?> screen) throws InterruptedException {
        // A one-element array carries the result out of the lambda, because the locals it captures
        // must be effectively final.
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Consumes and skips intents for other screens, including intents with no component,
            // so earlier starts such as shares do not end the wait.
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }
}
