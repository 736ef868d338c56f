/*
 * Robolectric tests that drive the image editor through its intent, effect thumbnails, adjustment
 * bars, rotate and panel buttons, and save button, then check what it shows and what it leaves
 * behind. Each test writes a 200 by 100 source image into the scan folder and opens the editor on
 * it with open. Tests that save wait until MainActivity has been started before they read the
 * written files, the Room row and the Firebase records. Colour checks sample the orange left half
 * through shownColour, and near allows a small difference in each channel.
 */
package com.velritec.scannerapp.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.velritec.scannerapp.R;
import com.velritec.scannerapp.ScannerTestBase;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.database.Document;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.function.IntPredicate;

public class ImageEditorActivityTest extends ScannerTestBase {

    /**
     * Runs the full create, start and resume lifecycle, then waits until the editor's image view
     * holds a bitmap, because loading is still going on when setup returns. A further 300 ms of
     * idle time passes before any test reads from the editor or clicks it.
     */
    private ImageEditorActivity open(Intent intent) throws Exception {
        ImageEditorActivity activity = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        await(() -> activity.captureImageView.getBitmap() != null);
        idleFor(300);
        return activity;
    }

    /**
     * "image" carries the source file and "type" picks the mode; the tests use "new", "reEdit" and
     * "originalEdit". "documentType" is the value that newScanIsStoredUploadedAndSynced later
     * expects to find in the stored row.
     */
    private Intent editorIntent(File image, String type) {
        return new Intent(app, ImageEditorActivity.class).putExtra("image", image).putExtra("type", type)
                .putExtra("documentType", "Document");
    }

    /** The colour at the middle of the image's orange left half, as the editor shows it. */
    private static int shownColour(ImageEditorActivity activity) {
        // For a 200 by 100 bitmap this reads pixel (50, 50), well inside the left half, so nothing
        // drawn in the right half can change the result.
        Bitmap shown = activity.captureImageView.getBitmap();
        return shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
    }

    /**
     * The test scrolls and idles first so that the row at position is laid out, because
     * findViewHolderForAdapterPosition returns null for a position with no bound view. After the
     * click it keeps waiting until the shown colour passes expected, since the effect does not
     * take hold at once.
     */
    private static void tapEffect(ImageEditorActivity activity, int position, IntPredicate expected) throws Exception {
        RecyclerView effects = activity.findViewById(R.id.recyclerView);
        effects.scrollToPosition(position);
        idle();
        click(effects.findViewHolderForAdapterPosition(position).itemView);
        await(() -> activity.captureImageView.getBitmap() != null && expected.test(shownColour(activity)));
    }

    /**
     * Allows up to 4 in either direction: for an expected 240 any value from 236 to 244 passes, so
     * 243 passes and 245 fails.
     */
    private static boolean near(int actual, int expected) {
        return Math.abs(actual - expected) <= 4;
    }

    @Test
    public void opensWithImageAndSixFilteredThumbnails() throws Exception {
        ImageEditorActivity activity = open(editorIntent(writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null), "new"));

        RecyclerView effects = activity.findViewById(R.id.recyclerView);
        // The editor offers six effects, and before any effect is chosen the view shows the source
        // colour 200, 120, 60 unchanged.
        assertEquals(6, effects.getAdapter().getItemCount());
        assertEquals(Color.rgb(200, 120, 60), shownColour(activity));
    }

    @Test
    public void eachEffectShowsTheImageThroughItsFilter() throws Exception {
        ImageEditorActivity activity = open(editorIntent(writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null), "new"));

        // Position 5 must give a grey with all three channels equal, and position 1 raises each
        // channel by about 40, so 200, 120, 60 becomes 240, 160, 100. Position 2 pushes red to 255
        // and blue to 0, and positions 3 and 4 each give their own tint.
        tapEffect(activity, 5, c -> Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        tapEffect(activity, 1, c -> near(Color.red(c), 240) && near(Color.green(c), 160) && near(Color.blue(c), 100));
        tapEffect(activity, 2, c -> Color.red(c) == 255 && Color.blue(c) == 0);
        tapEffect(activity, 3, c -> near(Color.red(c), 182) && near(Color.green(c), 120) && near(Color.blue(c), 120));
        tapEffect(activity, 4, c -> near(Color.red(c), 230) && near(Color.green(c), 150) && near(Color.blue(c), 120));
        // Position 0 is tapped last because the opening colour already equals its result. Checking
        // it first would pass even if the tap had no effect; here it has to undo the tint left by
        // position 4.
        tapEffect(activity, 0, c -> c == Color.rgb(200, 120, 60));
    }

    @Test
    public void barsSetTheColourFilterAndReEditSaveWritesTheAdjustedImage() throws Exception {
        // In "reEdit" mode the intent tells the editor where to write both outputs, through
        // editedFilePath and finalFilePath, instead of letting it choose the names.
        File edited = new File(scanFolder(), "img_edited1.jpg");
        File finalImage = new File(scanFolder(), "CS_1.jpg");
        Intent intent = editorIntent(writeImage(new File(scanFolder(), "source.jpg"), 200, 100, null), "reEdit")
                .putExtra("editedFilePath", edited.getAbsolutePath()).putExtra("finalFilePath", finalImage.getAbsolutePath());
        ImageEditorActivity activity = open(intent);

        ((SeekBar) activity.findViewById(R.id.brightness_seekBar)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.contrast_seekBar)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.details_seekbar)).setProgress(100);
        // Index 4 of the 4 by 5 colour matrix is the constant added to red, so a brightness
        // progress of 40 must show up there as an offset of 40 on the filter set on the view.
        ColorMatrix shown = new ColorMatrix();
        ((ColorMatrixColorFilter) activity.captureImageView.getColorFilter()).getColorMatrix(shown);
        assertEquals(40f, shown.getArray()[4], 0.001f);

        // Saving has to bake the filter into the pixels. Pixel (20, 50) of the saved final image
        // must go from 200, 120, 60 to about 240, 160, 100, each channel raised by the 40 set on
        // the brightness bar, and the edited file must also be non-empty.
        click(activity.findViewById(R.id.save_btn));
        awaitStarted(activity, MainActivity.class);
        int saved = BitmapFactory.decodeFile(finalImage.getAbsolutePath()).getPixel(20, 50);
        assertTrue(near(Color.red(saved), 240) && near(Color.green(saved), 160) && near(Color.blue(saved), 100));
        assertTrue(edited.length() > 0);
    }

    @Test
    public void rotateLeftTurnsTheImageAndRemakesTheThumbnails() throws Exception {
        ImageEditorActivity activity = open(editorIntent(writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null), "new"));
        RecyclerView effects = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<?> before = effects.getAdapter();

        // Rotating left turns the 200 by 100 image into 100 by 200 and moves the orange left half
        // to the bottom, so the sample at (50, 150) still reads the source colour. The effects
        // list must then have a new adapter, still holding six items.
        click(activity.findViewById(R.id.rotate_left_editor));
        idle();

        assertEquals(100, activity.currentBitmap.getWidth());
        assertEquals(200, activity.currentBitmap.getHeight());
        assertEquals(Color.rgb(200, 120, 60), activity.currentBitmap.getPixel(50, 150));
        assertNotSame(before, effects.getAdapter());
        assertEquals(6, effects.getAdapter().getItemCount());
    }

    @Test
    public void panelButtonsToggleAndBackCloses() throws Exception {
        ImageEditorActivity activity = open(editorIntent(writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null), "new"));
        View effects = activity.findViewById(R.id.recyclerView);
        View modify = activity.findViewById(R.id.modify_linear);

        // Showing either panel hides the other one, a second tap on effects hides its own panel,
        // and back finishes the activity.
        click(activity.findViewById(R.id.modify_btn));
        assertEquals(View.VISIBLE, modify.getVisibility());
        assertEquals(View.GONE, effects.getVisibility());
        click(activity.findViewById(R.id.effects_btn));
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.GONE, modify.getVisibility());
        click(activity.findViewById(R.id.effects_btn));
        assertEquals(View.GONE, effects.getVisibility());

        click(activity.findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newScanIsStoredUploadedAndSynced() throws Exception {
        // After saving a "new" scan the capture file is gone. The row, found by the finalName the
        // activity chose, must have syncStatus 1, the intent's "Document" type and three non-empty
        // files. Storage must hold an object at uid/originalName, and Firestore exactly one record
        // matching originalNameOne and userId.
        File capture = writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null);
        ImageEditorActivity activity = open(editorIntent(capture, "new"));

        click(activity.findViewById(R.id.save_btn));
        awaitStarted(activity, MainActivity.class);

        assertFalse(capture.exists());
        Document document = AppDatabase.getInstance(app).documentDao().findByFinalName(activity.document.finalName);
        assertEquals(1, document.syncStatus);
        assertEquals("Document", document.documentType);
        assertTrue(new File(document.originalPath).length() > 0);
        assertTrue(new File(document.editedPath).length() > 0);
        assertTrue(new File(document.finalPath).length() > 0);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseStorage.getInstance().getReference().child(uid + "/" + document.originalName).getDownloadUrl().isSuccessful());
        assertEquals(1, FirebaseFirestore.getInstance().collection("Documents")
                .whereEqualTo("originalNameOne", document.originalName).whereEqualTo("userId", uid).get().getResult().size());
    }

    @Test
    public void newScanWithoutNetworkStaysUnsynced() throws Exception {
        // Clearing the active network info makes the device look offline. The save still writes
        // the final image, but the row keeps syncStatus 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImageEditorActivity activity = open(editorIntent(writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null), "new"));

        click(activity.findViewById(R.id.save_btn));
        awaitStarted(activity, MainActivity.class);

        Document document = AppDatabase.getInstance(app).documentDao().findByFinalName(activity.document.finalName);
        assertEquals(0, document.syncStatus);
        assertTrue(new File(document.finalPath).length() > 0);
    }

    @Test
    public void originalEditWritesUnderTheStoredNamesAndUpdatesThePaths() throws Exception {
        // The row is inserted before the editor opens, and the intent carries it as
        // "documentParcel". In "originalEdit" mode the editor writes the edited and final images
        // under these stored names in the scan folder, then saves the new paths back to the row,
        // which is found again by the finalName "CS_7.jpg".
        Document stored = new Document();
        stored.editedName = "img_edited7.jpg";
        stored.finalName = "CS_7.jpg";
        stored.originalName = "img_original7.jpg";
        AppDatabase.getInstance(app).documentDao().insert(stored);
        File original = writeImage(new File(scanFolder(), stored.originalName), 200, 100, null);
        ImageEditorActivity activity = open(editorIntent(original, "originalEdit").putExtra("documentParcel", stored));

        click(activity.findViewById(R.id.save_btn));
        awaitStarted(activity, MainActivity.class);

        Document updated = AppDatabase.getInstance(app).documentDao().findByFinalName("CS_7.jpg");
        assertEquals(new File(scanFolder(), "img_edited7.jpg").getAbsolutePath(), updated.editedPath);
        assertEquals(new File(scanFolder(), "CS_7.jpg").getAbsolutePath(), updated.finalPath);
        assertTrue(new File(updated.editedPath).length() > 0 && new File(updated.finalPath).length() > 0);
    }
}
