/*
 * Robolectric tests for the ID card viewer, following the document viewer tests but for a card row
 * whose image is at imagePath and which owns four more files: cropped, original, temp and scan.
 * They cover showing the card and a retry, the share targets, saving to the album, PDF export,
 * printing, text recognition, editing in IDCardActivity and deletion. Both delete paths must
 * remove all five files. Each test builds the card with storeCard and opens the viewer with
 * openViewer.
 */
package com.velritec.scannerapp.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.velritec.scannerapp.R;
import com.velritec.scannerapp.ScannerTestBase;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.database.Document;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import model.DocumentParcel;

public class ShowIdCardActivityTest extends ScannerTestBase {
    /**
     * The album copy is expected under the image file name "card.jpg" and the PDF as "card.pdf".
     * imageName, thumbnailName and finalName match the storage objects and the Firestore record
     * seeded in the refuse test.
     */
    private DocumentParcel storeCard(String text, boolean writeImage) throws Exception {
        Document card = new Document();
        card.documentType = "ID Card";
        card.fileName = "card.front.jpg";
        card.finalName = "card_final.jpg";
        card.imageName = "card_image.jpg";
        card.thumbnailName = "card_thumb.jpg";
        File image = new File(scanFolder(), "card.jpg");
        card.imagePath = image.getAbsolutePath();
        if (writeImage) {
            // The card image is 300 by 150, or 600 by 150 when it must hold text. The other four
            // files are small 20 by 10 images whose only role is to exist until deletion.
            writeImage(image, text == null ? 300 : 600, 150, text);
        }
        card.croppedPath = writeImage(new File(scanFolder(), "cropped.jpg"), 20, 10, null).getAbsolutePath();
        card.originalPath = writeImage(new File(scanFolder(), "original.jpg"), 20, 10, null).getAbsolutePath();
        card.tempPath = writeImage(new File(scanFolder(), "temp.jpg"), 20, 10, null).getAbsolutePath();
        card.scanPath = writeImage(new File(scanFolder(), "scan.jpg"), 20, 10, null).getAbsolutePath();
        return store(card);
    }

    private static int shownWidth(ShowIdCardActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheCardAndACardThatAppearsLaterAfterTheRetry() throws Exception {
        // The second card is stored without writing its image, which is written only after the
        // viewer opens. After 2 s of idle time the shown width must be 300.
        assertEquals(300, shownWidth(openViewer(ShowIdCardActivity.class, storeCard(null, true))));

        DocumentParcel later = storeCard(null, false);
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, later);
        writeImage(new File(later.imagePath), 300, 150, null);
        idleFor(2000);
        assertEquals(300, shownWidth(activity));
    }

    @Test
    public void sharesTheCardToAnyAppOrOnlyToWhatsappOrGmail() throws Exception {
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, storeCard(null, true));

        share(activity, R.id.share_image);
        // The shared URI has to decode to a bitmap through the content resolver.
        Uri stream = sharedStream(shadowOf(activity).getNextStartedActivity());
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)));
        share(activity, R.id.share_whatsapp);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        // Once checkActivities(true) is on, WhatsApp and Gmail both count as missing, so each
        // share ends in its own not-installed toast.
        shadowOf(app).checkActivities(true);
        share(activity, R.id.share_whatsapp);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        share(activity, R.id.share_gmail);
        assertEquals("Gmail have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesToTheAlbumMakesAPdfAndPrints() throws Exception {
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, storeCard(null, true));

        share(activity, R.id.save_jpeg);
        // The album copy keeps the card image's 300 width and confirms with a toast. The PDF lands
        // in the external cache as "card.pdf", and the chooser's inner intent carries the PDF
        // type.
        assertEquals(300, BitmapFactory.decodeFile(new File(albumFolder(), "card.jpg").getAbsolutePath()).getWidth());
        assertEquals("Image saved to photo album.", ShadowToast.getTextOfLatestToast());
        share(activity, R.id.share_pdf);
        idleFor(1000);
        assertTrue(new File(activity.getExternalCacheDir(), "card.pdf").length() > 0);
        assertEquals("application/pdf", ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        share(activity, R.id.print);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("android.software.print")));
    }

    @Test
    public void recognisedTextOpensTheResultScreenAndNoTextSaysSo() throws Exception {
        // Text drawn into the card must reach the result screen. A second card whose text is a
        // single space must produce the "No text found!" toast instead.
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, storeCard("JANE CARD", true));
        click(activity.findViewById(R.id.llBtnImageToText));
        TextResultActivity screen = Robolectric.buildActivity(TextResultActivity.class,
                awaitStarted(activity, TextResultActivity.class)).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.result_text)).getText().toString().contains("JANE"));

        click(openViewer(ShowIdCardActivity.class, storeCard(" ", true)).findViewById(R.id.llBtnImageToText));
        idle();
        assertEquals("No text found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOpensTheCardScreenWithTheParcel() throws Exception {
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, storeCard(null, true));

        // The edit button must pass the card with type "reEdit" to IDCardActivity, which then
        // shows the 300-wide card image.
        click(activity.findViewById(R.id.edit_btn));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("reEdit", edit.getStringExtra("type"));
        IDCardActivity card = Robolectric.buildActivity(IDCardActivity.class, edit).setup().get();
        assertEquals(300, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth());
    }

    private static void assertCardGone(DocumentParcel card) {
        // Each path is used as the failure message, so a failing check names the file that is
        // still there.
        for (String path : new String[]{card.imagePath, card.croppedPath, card.originalPath, card.tempPath, card.scanPath}) {
            assertFalse(path, new File(path).exists());
        }
    }

    @Test
    public void deleteLocalAsksForStorageThenRemovesTheFiveFilesAndTheRow() throws Exception {
        DocumentParcel card = storeCard(null, true);
        ShowIdCardActivity activity = openViewer(ShowIdCardActivity.class, card);

        click(activity.findViewById(R.id.delete_btn));
        clickInDialog(activity, "confirm_delete", R.id.delete_local_only);
        // Before permission is granted nothing is deleted. The test then delivers the permission
        // result itself with request code 123, as in the document viewer test.
        assertTrue(new File(card.croppedPath).exists());
        grantStorage();
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});

        awaitStarted(activity, MainActivity.class);
        assertCardGone(card);
        assertNull(AppDatabase.getInstance(app).documentDao().findById(card.id));
    }

    /**
     * Besides starting the back end and granting storage, this helper checks that all five files
     * are gone and that "Deleted" was shown. The back-end-down test calls the activity overload
     * directly because it expects a different toast.
     */
    private void deleteWithCloud(DocumentParcel card, String token) throws Exception {
        startBackend(token);
        grantStorage();
        deleteWithCloud(openViewer(ShowIdCardActivity.class, card));
        assertCardGone(card);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithCloudEndsWhenTheBackEndAccepts() throws Exception {
        deleteWithCloud(storeCard(null, true), "token-1");
    }

    @Test
    public void deleteWithCloudReturnsToMainWhenTheBackEndIsDown() throws Exception {
        DocumentParcel card = storeCard(null, true);
        startBackend("token-1");
        stopBackend();
        grantStorage();
        deleteWithCloud(openViewer(ShowIdCardActivity.class, card));

        assertCardGone(card);
        assertEquals("Please check internet connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithCloudRemovesRecordImageAndThumbnailWhenTheBackEndRefuses() throws Exception {
        DocumentParcel card = storeCard(null, true);
        // Signing in anonymously gives the uid for the storage paths. The seeded record's
        // finalImageName equals the card's finalName, and the card image is uploaded under both
        // imageName and thumbnailName.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> record = new HashMap<>();
        record.put("finalImageName", "card_final.jpg");
        FirebaseFirestore.getInstance().collection("Documents").add(record);
        StorageReference root = FirebaseStorage.getInstance().getReference();
        root.child(uid + "/card_image.jpg").putFile(Uri.fromFile(new File(card.imagePath)));
        root.child(uid + "/card_thumb.jpg").putFile(Uri.fromFile(new File(card.imagePath)));

        deleteWithCloud(card, "wrong-token");

        // After a delete with "wrong-token", the matching Firestore record and both storage
        // objects must be gone.
        assertEquals(0, FirebaseFirestore.getInstance().collection("Documents")
                .whereEqualTo("finalImageName", "card_final.jpg").get().getResult().size());
        assertFalse(root.child(uid + "/card_image.jpg").getDownloadUrl().isSuccessful());
        assertFalse(root.child(uid + "/card_thumb.jpg").getDownloadUrl().isSuccessful());
    }
}
