/*
 * Robolectric tests for the screen that views one saved document: showing its final image,
 * retrying when that file is missing, sharing, saving to the album, PDF export, printing,
 * rotating, cropping through to the editor, text recognition and both delete paths. Each test
 * stores a document with storeDocument and opens the viewer on the returned parcel with
 * openViewer. It then acts through the share helper, the screen's buttons and the delete dialog.
 * Delete tests grant storage first, and the cloud tests start the back end helper with a token, or
 * start it and stop it, so that each outcome gets its own test.
 */
package com.velritec.scannerapp.acitivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.velritec.scannerapp.R;
import com.velritec.scannerapp.ScannerTestBase;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.database.Document;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import model.DocumentParcel;

public class ReEditActivityTest extends ScannerTestBase {
    /** A document as the editor stores it; the final image holds the given text, if any. */
    private DocumentParcel storeDocument(String text, boolean writeFinal) throws Exception {
        // All three names share the index 5, so the album copy is expected as "CS_5.jpg" and the
        // PDF as "CS_5.pdf". Original and edited images are always written; the final image is
        // written only when writeFinal is set.
        Document document = new Document();
        document.originalName = "img_original5.jpg";
        document.editedName = "img_edited5.jpg";
        document.finalName = "CS_5.jpg";
        document.originalPath = writeImage(new File(scanFolder(), document.originalName), 200, 100, null).getAbsolutePath();
        document.editedPath = writeImage(new File(scanFolder(), document.editedName), 200, 100, null).getAbsolutePath();
        File finalImage = new File(scanFolder(), document.finalName);
        document.finalPath = finalImage.getAbsolutePath();
        if (writeFinal) {
            // With no text the final image is 200 by 100, matching the other two. With text it is
            // 600 by 150 and holds the given text for the recognition tests.
            writeImage(finalImage, text == null ? 200 : 600, text == null ? 100 : 150, text);
        }
        // The returned parcel supplies the id and the file paths that the assertions check later.
        return store(document);
    }

    private static Bitmap shown(ReEditActivity activity) {
        // Unwraps the viewer's drawable to reach the bitmap it actually displays, so tests can
        // measure it.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheFinalImage() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        assertEquals(200, shown(activity).getWidth());
    }

    @Test
    public void finalImageThatAppearsLaterShowsAfterTheRetry() throws Exception {
        // Here the final path is recorded in the row, but no file exists at it yet.
        DocumentParcel parcel = storeDocument(null, false);
        ReEditActivity activity = openViewer(ReEditActivity.class, parcel);

        // Saving a JPEG while the final file is missing must give the "not captured properly"
        // toast. The text button is then pressed before the file is written.
        share(activity, R.id.save_jpeg);
        assertEquals("Oops !! Document is not captured properly", ShadowToast.getTextOfLatestToast());
        click(activity.findViewById(R.id.llBtnImageToText));
        // Once the file appears, 2 s of idle time must be enough for the viewer to pick it up and
        // show the 200 by 100 image.
        writeImage(new File(parcel.finalFilePath), 200, 100, null);
        idleFor(2000);
        assertEquals(100, shown(activity).getHeight());
    }

    @Test
    public void sharesTheFinalImageThroughTheFileProvider() throws Exception {
        DocumentParcel parcel = storeDocument(null, true);
        ReEditActivity activity = openViewer(ReEditActivity.class, parcel);

        share(activity, R.id.share_image);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The URI from the chooser is opened through the content resolver, so the file provider
        // URI has to resolve to the very same bytes as the final file.
        try (InputStream in = app.getContentResolver().openInputStream(sharedStream(chooser))) {
            assertArrayEquals(Files.readAllBytes(new File(parcel.finalFilePath).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void whatsappAndGmailIntentsAreLimitedToTheirApps() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        share(activity, R.id.share_whatsapp);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that no installed activity handles. The Gmail-only share therefore ends in its
        // not-installed toast.
        shadowOf(app).checkActivities(true);
        share(activity, R.id.share_gmail);
        assertEquals("Gmail have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesTheFinalImageAsJpegInTheAlbum() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        share(activity, R.id.save_jpeg);
        // The album copy keeps the document's finalName, and its width must be the final image's
        // 200.
        File saved = new File(albumFolder(), "CS_5.jpg");
        assertEquals(200, android.graphics.BitmapFactory.decodeFile(saved.getAbsolutePath()).getWidth());
    }

    @Test
    public void exportsAOnePagePdfSizedToTheImageAndSharesIt() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        share(activity, R.id.share_pdf);
        idleFor(1000);
        File pdf = new File(activity.getExternalCacheDir(), "CS_5.pdf");
        // ISO_8859_1 maps every byte to exactly one character, so the binary PDF can be searched
        // as text. "/Count 1 " means a single page, and "/MediaBox [0 0 200 100]" means a page the
        // size of the 200 by 100 image.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-") && text.contains("/Count 1 ") && text.contains("/MediaBox [0 0 200 100]"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent must carry the
        // PDF MIME type.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void printHandsTheImageToThePrintFramework() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        share(activity, R.id.print);
        // A log line naming the android.software.print feature is taken as proof that the print
        // framework was reached.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("android.software.print")));
    }

    @Test
    public void eachRotateTurnsTheShownImageAnotherQuarter() throws Exception {
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(null, true));

        // Each click turns the shown bitmap a quarter more, so its width goes from 200 to 100 and
        // then back to 200.
        click(activity.findViewById(R.id.rotate_btn));
        assertEquals(100, shown(activity).getWidth());
        click(activity.findViewById(R.id.rotate_btn));
        assertEquals(200, shown(activity).getWidth());
    }

    @Test
    public void cropOpensTheImageAndTheEditorSavesOverTheDocument() throws Exception {
        DocumentParcel parcel = storeDocument(null, true);
        ReEditActivity activity = openViewer(ReEditActivity.class, parcel);
        // The edited file's length before cropping is recorded so that a rewrite by the editor can
        // be detected afterwards.
        long editedBefore = new File(parcel.editedFilePath).length();

        click(activity.findViewById(R.id.crop_btn));
        // The crop button starts ShowImageActivity, which must show the image. Its next button
        // starts the editor, and saving there overwrites this document's edited and final files.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        ShowImageActivity showImage = Robolectric.buildActivity(ShowImageActivity.class, crop).setup().get();
        assertTrue(((ImageView) showImage.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        click(showImage.findViewById(R.id.next_btn));
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
                shadowOf(showImage).getNextStartedActivity()).setup().get();
        await(() -> editor.captureImageView.getBitmap() != null);
        click(editor.findViewById(R.id.save_btn));
        awaitStarted(editor, MainActivity.class);

        assertTrue(new File(parcel.editedFilePath).length() != editedBefore);
        // The long lengths go through the double overload with a delta of 0, so the edited and
        // final files must end up exactly the same length.
        assertEquals(new File(parcel.editedFilePath).length(), new File(parcel.finalFilePath).length(), 0);
    }

    @Test
    public void recognisedTextOpensTheResultScreen() throws Exception {
        // "HELLO SCAN" is drawn into the 600 by 150 final image, and the result screen must show
        // text containing "HELLO".
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument("HELLO SCAN", true));

        click(activity.findViewById(R.id.llBtnImageToText));
        Intent result = awaitStarted(activity, TextResultActivity.class);
        TextResultActivity screen = Robolectric.buildActivity(TextResultActivity.class, result).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.result_text)).getText().toString().contains("HELLO"));
    }

    @Test
    public void imageWithoutTextSaysSo() throws Exception {
        // A single space draws nothing that can be recognised, so the viewer has to report that no
        // text was found.
        ReEditActivity activity = openViewer(ReEditActivity.class, storeDocument(" ", true));

        click(activity.findViewById(R.id.llBtnImageToText));
        idle();
        assertEquals("No text found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteLocalAsksForStorageThenRemovesFilesAndRow() throws Exception {
        DocumentParcel parcel = storeDocument(null, true);
        ReEditActivity activity = openViewer(ReEditActivity.class, parcel);

        // Choosing local-only delete first requests READ_MEDIA_IMAGES and deletes nothing yet,
        // which is why the original file still exists at this point.
        click(activity.findViewById(R.id.delete_btn));
        clickInDialog(activity, "confirm_delete", R.id.delete_local_only);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(new File(parcel.originalFilePath).exists());
        grantStorage();
        // The test calls onRequestPermissionsResult itself, with request code 123, because
        // Robolectric does not deliver the result of a permission request.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The activity then starts MainActivity, whose first content view must read "Scanner". All
        // three files and the row must be gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(activity, MainActivity.class)).setup().get();
        assertEquals("Scanner", ((TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertFalse(new File(parcel.originalFilePath).exists() || new File(parcel.editedFilePath).exists() || new File(parcel.finalFilePath).exists());
        assertNull(AppDatabase.getInstance(app).documentDao().findById(parcel.id));
    }

    /**
     * The token is passed to startBackend before the viewer opens. The call inside picks the
     * overload that takes an activity rather than this one, because its argument is an activity.
     */
    private void deleteWithCloud(DocumentParcel parcel, String token) throws Exception {
        startBackend(token);
        grantStorage();
        deleteWithCloud(openViewer(ReEditActivity.class, parcel));
    }

    @Test
    public void deleteWithCloudEndsWhenTheBackEndAccepts() throws Exception {
        DocumentParcel parcel = storeDocument(null, true);
        deleteWithCloud(parcel, "token-1");

        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(AppDatabase.getInstance(app).documentDao().findById(parcel.id));
    }

    @Test
    public void deleteWithCloudReturnsToMainWhenTheBackEndIsDown() throws Exception {
        DocumentParcel parcel = storeDocument(null, true);
        // The back end is started and then stopped at once, so the request fails. The test expects
        // the connectivity toast and still expects the row to be deleted.
        startBackend("token-1");
        stopBackend();
        grantStorage();
        deleteWithCloud(openViewer(ReEditActivity.class, parcel));

        assertEquals("Please check internet connectivity", ShadowToast.getTextOfLatestToast());
        assertNull(AppDatabase.getInstance(app).documentDao().findById(parcel.id));
    }

    @Test
    public void deleteWithCloudRemovesTheEditorsSyncedCopyWhenTheBackEndRefuses() throws Exception {
        // A synced copy is made first by saving a "new" scan through the editor. The parcel is
        // then read by the id that the row has under the editor's finalName.
        File capture = writeImage(new File(scanFolder(), "pic.jpg"), 200, 100, null);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, new Intent(app, ImageEditorActivity.class)
                .putExtra("image", capture).putExtra("type", "new")).setup().get();
        await(() -> editor.captureImageView.getBitmap() != null);
        click(editor.findViewById(R.id.save_btn));
        awaitStarted(editor, MainActivity.class);
        Document saved = editor.document;
        DocumentParcel parcel = AppDatabase.getInstance(app).documentDao().findById(
                AppDatabase.getInstance(app).documentDao().findByFinalName(saved.finalName).id);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // With "wrong-token" the delete must still end with "Deleted" and remove the Firestore
        // record, the storage object at uid/originalName and the local final image.
        deleteWithCloud(parcel, "wrong-token");

        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FirebaseFirestore.getInstance().collection("Documents")
                .whereEqualTo("originalNameOne", saved.originalName).get().getResult().size());
        assertFalse(FirebaseStorage.getInstance().getReference().child(uid + "/" + saved.originalName).getDownloadUrl().isSuccessful());
        assertFalse(new File(saved.finalPath).exists());
    }
}
