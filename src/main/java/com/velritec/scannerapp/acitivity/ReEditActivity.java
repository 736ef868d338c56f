/*
 * Shows one saved scan, described by a DocumentParcel passed in the launching intent, and offers
 * rotate, crop, on-device text recognition, sharing, JPEG save, PDF export, printing and deletion.
 * Deletion is a chain that starts at deleteOriginalFile, passes to deleteEditedFile and ends in
 * deleteDocument. Each link removes one file and then calls the next, even when its file is
 * missing. deleteDocument drops the database row and, when the user chose cloud deletion, calls
 * the server; a 403 reply falls back to anonymous sign-in, a Firestore lookup by original name,
 * the Firestore delete and then the Storage delete. Every path through that chain ends in
 * goToMainActivity. The paths, bitmaps, outputFile, progressDialog and deleteFromCloud fields
 * carry state between these steps.
 */
package com.velritec.scannerapp.acitivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.velritec.scannerapp.R;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.utils.BitmapUtils;

import api.ApiClient;
import api.ApiService;
import connectivity.NetworkUtils;
import dialog.ConfirmDeleteDialog;
import dialog.ProgressDialog;
import dialog.ShareDialog;
import model.DocumentParcel;
import request.UserRequest;
import util.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Its ButterKnife-bound view fields are filled, and its clicks are routed, by
 * ReEditActivity_ViewBinding.
 */
public class ReEditActivity extends AppCompatActivity {

    @BindView(R.id.image_linear)
    LinearLayout imageLinear;
    /**
     * Holds the last file written by saveAsJpeg or exportPdf. sharePdf reads it a second after
     * exportPdf, so at that time it must still point at the PDF.
     */
    private File outputFile;
    private Context context;
    private ApiService apiService;
    /**
     * Folder for JPEG copies, chosen by API level in onCreate and re-created by saveAsJpeg if it
     * has gone missing.
     */
    private File scanDirectory;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.rotate_btn)
    LinearLayout rotateBtn;
    @BindView(R.id.crop_btn)
    LinearLayout cropBtn;
    @BindView(R.id.delete_btn)
    LinearLayout deleteBtn;
    /**
     * editedBitmap is what the rotate button turns and shows. capturedBitmap comes from the final
     * file and is what JPEG save and PDF export write out.
     */
    Bitmap editedBitmap, capturedBitmap;
    /**
     * Three files belong to one document: the original, the edited copy and the final image in
     * filePath. The deletion chain removes them in that order.
     */
    String filePath, originalFilePath, editedFilePath;
    private String fileName;
    private String documentName;
    private String storageName;
    private int documentId;
    /**
     * Stays null until anonymous sign-in succeeds. deleteFromStorage builds the Storage path from
     * its uid, so it must run only after onSignInComplete.
     */
    FirebaseUser currentUser = null;
    /**
     * Set by the delete dialog before the chain starts, and read only at its end in
     * deleteDocument. It keeps its value across a permission request, so a restarted chain honours
     * the first choice.
     */
    private boolean deleteFromCloud;
    /**
     * Created on the first deletion and null before then, which is why each dismiss call is
     * guarded by a null check.
     */
    private ProgressDialog progressDialog;
    /**
     * Source of every path and name below, and also the row passed to the DAO delete.
     */
    private DocumentParcel documentParcel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_edit);

        // From API 33 on, the folder sits under the shared Pictures directory; below that, under
        // the app's own external Pictures directory. mkdir creates only the last level, and its
        // result is ignored here because saveAsJpeg checks the folder again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.scanDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Cam Scanning");
        } else {
            this.scanDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Cam Scanning");
        }
        if (!scanDirectory.exists()) {
            scanDirectory.mkdir();
        }
        context = this;
        // Must follow setContentView so the bound views exist, and must precede showBitmap, which
        // uses imageView.
        ButterKnife.bind(this);
        // The launching intent must carry this extra. Every field read in the next lines comes
        // from it.
        documentParcel = getIntent().getParcelableExtra("documentParcel");
        originalFilePath = documentParcel.originalFilePath;
        editedFilePath = documentParcel.editedFilePath;
        filePath = documentParcel.finalFilePath;
        documentId = documentParcel.id;
        apiService = ApiClient.getClient()
                .create(ApiService.class);
        fileName = documentParcel.fileName;
        // The edited copy is loaded separately from the final image, so rotating it never changes
        // capturedBitmap.
        editedBitmap = BitmapUtils.loadBitmap(editedFilePath);
        documentName = documentParcel.finalFileName;
        storageName = documentParcel.originalName;
        // If the final image cannot be decoded yet, the code tries once more after 2 s. Until
        // then capturedBitmap is null, so JPEG save and PDF export report that the document was
        // not captured.
        capturedBitmap = BitmapUtils.loadBitmap(filePath);
        if (capturedBitmap != null) {
            showBitmap(capturedBitmap);
        } else {
            new Handler().postDelayed(this::loadImageFromFile, 2000);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.re_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is handled. Each dialog callback runs its action first and then
        // dismisses the dialog without regard to saved state.
        if (item.getItemId() == R.id.share) {
            ShareDialog shareDialog = ShareDialog.newInstance();
            shareDialog.setListener(new ShareDialog.Listener() {
                @Override
                public void onShareImage() {
                    shareImage();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onShareWhatsapp() {
                    shareViaWhatsapp();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onShareGmail() {
                    shareViaGmail();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onSaveJpeg() {
                    saveAsJpeg();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onSharePdf() {
                    exportPdf();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onPrint() {
                    printDocument();
                    shareDialog.dismissAllowingStateLoss();
                }
            });
            shareDialog.show(getSupportFragmentManager(), "shareDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 123 is the code used by every requestPermission call in the deletion chain. When the
        // permission is granted, the chain restarts from the original file.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteOriginalFile(originalFilePath);
            } else {
                Toast.makeText(context, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Made non-cancelable so the user cannot dismiss it while deletion steps are still running.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.newInstance();
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
        progressDialog.setCancelable(false);
    }

    /**
     * dismissAllowingStateLoss still works when a network or Firebase callback arrives after the
     * activity state was saved. Callers must ensure progressDialog is non-null.
     */
    private void dismissProgressDialog() {
        progressDialog.dismissAllowingStateLoss();
    }

    @OnClick({R.id.llBtnImageToText,R.id.rotate_btn, R.id.crop_btn, R.id.delete_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llBtnImageToText:
                recognizeText();
                break;
            case R.id.rotate_btn:
                // Turns the in-memory bitmap a quarter turn and shows it. Nothing is written to
                // disk, so the files and capturedBitmap stay as they were.
                editedBitmap = BitmapUtils.rotate(editedBitmap, 90f);
                imageView.setImageBitmap(editedBitmap);
                break;
            case R.id.crop_btn:
                // editedFilePath is sent both as "image" and as "editedFilePath". The "reEdit"
                // type marks which screen started the crop flow.
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("image", editedFilePath);
                intent.putExtra("type", "reEdit");
                intent.putExtra("editedFilePath", editedFilePath);
                intent.putExtra("fileName", documentParcel.fileName);
                intent.putExtra("finalFilePath", documentParcel.finalFilePath);
                intent.putExtra("finalFileName", documentParcel.finalFileName);
                startActivity(intent);
                break;
            case R.id.delete_btn:
                // Both choices record whether to delete from the cloud, then start the chain at
                // the original file.
                ConfirmDeleteDialog deleteDialog = ConfirmDeleteDialog.newInstance();
                deleteDialog.setListener(new ConfirmDeleteDialog.Listener() {
                    @Override
                    public void onDeleteWithCloud() {
                        deleteFromCloud = true;
                        deleteOriginalFile(originalFilePath);
                        deleteDialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDeleteLocalOnly() {
                        deleteFromCloud = false;
                        deleteOriginalFile(originalFilePath);
                        deleteDialog.dismissAllowingStateLoss();
                    }
                });
                deleteDialog.show(getSupportFragmentManager(), "confirm_delete");
                break;
        }
    }

    /**
     * Retry target scheduled by onCreate. Appending "" turns a null path into the literal name
     * "null", which fails the exists check instead of throwing from the File constructor.
     */
    private void loadImageFromFile() {

        File imgFile = new File(filePath + "");
        if (imgFile.exists()) {
            // decodeFile returns null for data it cannot decode, and showBitmap then leaves the
            // view empty.
            capturedBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            showBitmap(capturedBitmap);

        }
    }

    private void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the final file afresh, so an unsaved rotation in the view does not affect
     * recognition. A file that fails to decode makes this return silently. Rotation 0 tells ML Kit
     * to read the pixels upright as stored.
     */
    private void recognizeText() {
        Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
        if (myBitmap == null) return;
        Log.e("#DEBUG", "  imageToText:  W: " + myBitmap.getWidth() + "  H: " + myBitmap.getHeight());
        InputImage image = InputImage.fromBitmap(myBitmap, 0);
        // A new recognizer is made per call. The complete listener runs after either success or
        // failure, so the recognizer is always closed.
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(image)
                .addOnSuccessListener(this::onTextReady)
                .addOnFailureListener(this::onTextRecognizeFailed)
                .addOnCompleteListener(task -> recognizer.close());
    }

    private void onTextReady(Text text) {
        processRecognizedText(text);
    }

    private void onTextRecognizeFailed(Exception e) {
        Toast.makeText(this, "Text recognize failed!", Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    private void processRecognizedText(Text text) {
        // getText joins the text of all recognized blocks into one string.
        String resultText = text.getText();
        openTextResult(resultText);
    }

    private void openTextResult(String resultText) {
        // A blank result shows a toast and opens no screen.
        if (resultText == null || TextUtils.isEmpty(resultText)) {

            Toast.makeText(this, "No text found!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, TextResultActivity.class)
                .putExtra("imagePath", filePath)
                .putExtra("resultText", resultText);
        startActivity(intent);
    }

    /**
     * Shares the final image through the chooser, using a URI from getFileUri.
     */
    private void shareImage() {

        Uri uri = getFileUri(new File(filePath));
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("image/*");
        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Targets one fixed package. When that app is absent, startActivity throws
     * ActivityNotFoundException, which the general catch turns into a toast.
     */
    private void shareViaWhatsapp() {
        Uri uri = getFileUri(new File(filePath));
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("image/*");
        sharingIntent.setPackage("com.whatsapp");

        try {
            startActivity(sharingIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Below API 24 a plain file URI is returned. From API 24 on, a FileProvider URI is built with
     * authority packageName + ".fileprovider", which must match the manifest provider. The file
     * must sit in a path that provider exposes, or getUriForFile throws IllegalArgumentException.
     */
    private Uri getFileUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, getApplicationContext()
                    .getPackageName() + ".fileprovider", file);
        }
        return uri;
    }

    /**
     * Writes capturedBitmap as a quality-100 JPEG into scanDirectory, overwriting any file of the
     * same name. If the folder cannot be created, nothing happens and no message is shown.
     */
    private void saveAsJpeg() {
        boolean success = true;
        if (!scanDirectory.exists()) {
            success = scanDirectory.mkdir();
        }
        if (success) {
            if (capturedBitmap != null) {
                // Keeps the text before the first dot: "scan.v1.png" gives "scan.jpg", and a name
                // with no dot such as "page" gives "page.jpg".
                String jpegName = documentName.split("\\.")[0] + ".jpg";
                outputFile = new File(scanDirectory.getAbsolutePath(), jpegName);

                try {
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();

                } catch (FileNotFoundException e) {
                    Log.d("TAG", "File not found: " + e.getMessage());
                    Toast.makeText(context, "Something wrong: " + e, Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.d("TAG", "Error accessing file: " + e.getMessage());
                    Toast.makeText(context, "Something wrong: " + e, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "Oops !! Document is not captured properly", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds a one-page PDF in the external cache dir, named like the JPEG. The page size in
     * points equals the bitmap size in pixels, so a 1240x1754 bitmap gives a 1240x1754-point page.
     * The page is painted white, the bitmap is drawn at the origin, and sharing follows a second
     * later.
     */
    private void exportPdf() {

        String pdfName = documentName.split("\\.")[0] + ".pdf";
        outputFile = new File(getExternalCacheDir(), pdfName);
        if (capturedBitmap != null) {
            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(capturedBitmap.getWidth(), capturedBitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(capturedBitmap, capturedBitmap.getWidth(), capturedBitmap.getHeight(), true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(scaledBitmap, 0, 0, null);
            document.finishPage(page);
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                document.writeTo(outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something wrong: " + e, Toast.LENGTH_LONG).show();
            } finally {
                document.close();
                // The delayed share sits in finally, so it runs even after a write failure.
                // sharePdf's existence check then decides whether anything is sent.
                new Handler().postDelayed(() -> sharePdf(), 1000);

            }
        } else {
            Toast.makeText(context, "Oops !! Document is not captured properly.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shares the file in outputFile as application/pdf and grants the receiver read and write
     * access to the URI.
     */
    private void sharePdf() {

        if (outputFile.exists()) {
            Uri path = getFileUri(outputFile);
            //create share intent
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, path);
            sharingIntent.setType("application/pdf");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //start share intent
            startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
        } else {
            Toast.makeText(context, "file doesnot exists", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends subject "Document", an empty body and the final image to one fixed package. Unlike the
     * other shares, it always uses FileProvider regardless of API level.
     */
    private void shareViaGmail() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSubject = "Document";
        String shareBody = "";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        File file = new File(filePath);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file));
        sharingIntent.setPackage("com.google.android.gm");
        try {
            startActivity(sharingIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Gmail have not been installed.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Decodes the final file and prints it. Fit mode scales the whole image onto the page while
     * keeping its aspect ratio; the string is the print job name.
     */
    private void printDocument() {
        File file = new File(filePath);
        PrintHelper printer = new PrintHelper(this);
        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
        printer.printBitmap("droids.jpg - test print", myBitmap);


    }

    /**
     * First link of the deletion chain. The progress dialog is shown only if it is not already
     * visible, because the chain can be re-entered after a permission grant. A missing or
     * unwritable original still hands over to deleteEditedFile, so one absent file does not stop
     * the rest.
     */
    private void deleteOriginalFile(String originalFilePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            if (progressDialog == null || !progressDialog.isVisible()) {
                showProgressDialog();
            }
            File file = new File(originalFilePath);
            if (file.exists()) {
                if (file.isFile() && file.canWrite()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // From API 24 on, deletion goes through the ContentResolver on the
                        // FileProvider URI. The returned row count is not checked.
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                        context.getContentResolver().delete(contentUri, null, null);
                        Log.d("Deleted", file.getName() + "");
                    } else {
                        file.delete();
                        Log.d("Deleted", file.getName() + "");
                    }
                    deleteEditedFile(this.editedFilePath);
                } else {
                    deleteEditedFile(this.editedFilePath);
                }
            } else {
                deleteEditedFile(this.editedFilePath);
            }
        } else {
            // Without permission, the dialog is closed and the permission is requested with code
            // 123. onRequestPermissionsResult restarts the chain once the user grants it.
            if (progressDialog != null)
                dismissProgressDialog();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(this, Manifest.permission.READ_MEDIA_IMAGES, 123);
            } else {
                requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
            }
        }

    }

    /**
     * Second link of the chain: same checks and steps as deleteOriginalFile, applied to the edited
     * copy, then hands the final file's path to deleteDocument.
     */
    private void deleteEditedFile(String editedFilePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            File file = new File(editedFilePath);
            if (file.exists()) {
                if (file.isFile() && file.canWrite()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                        context.getContentResolver().delete(contentUri, null, null);
                        Log.d("Deleted", file.getName() + "");
                    } else {
                        file.delete();
                        Log.d("Deleted", file.getName() + "");
                    }
                    deleteDocument(this.filePath);
                } else {
                    deleteDocument(this.filePath);
                }
            } else {

                deleteDocument(this.filePath);
            }
        } else {
            if (progressDialog != null)
                dismissProgressDialog();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(this, Manifest.permission.READ_MEDIA_IMAGES, 123);
            } else {
                requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
            }
        }
    }

    /**
     * Last link of the chain. The parameter shadows the filePath field but is called with it. The
     * three branches differ only in whether the file itself is removed; each then deletes the
     * document's row and either continues to the server or returns to the main screen.
     */
    private void deleteDocument(String filePath) {

        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {

            File file = new File(filePath);
            if (file.exists()) {
                if (file.isFile() && file.canWrite()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                        context.getContentResolver().delete(contentUri, null, null);
                        Log.d("Deleted", file.getName() + "");
                    } else {
                        file.delete();
                        Log.d("Deleted", file.getName() + "");
                    }
                    if (documentParcel != null)
                        AppDatabase.getInstance(context).documentDao().delete(documentParcel);
                    if (deleteFromCloud) {

                        // When offline, the local files and row are already gone; the user is
                        // told, and the cloud copy is left in place.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            Toast.makeText(ReEditActivity.this, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                            goToMainActivity();
                            return;
                        }
                        deleteFromServer();
                    } else {
                        goToMainActivity();
                    }
                } else {
                    if (documentParcel != null)
                        AppDatabase.getInstance(context).documentDao().delete(documentParcel);
                    if (deleteFromCloud) {
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            Toast.makeText(ReEditActivity.this, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                            goToMainActivity();
                            return;
                        }
                        deleteFromServer();
                    } else {
                        goToMainActivity();
                    }
                }
            } else {
                if (documentParcel != null)
                    AppDatabase.getInstance(context).documentDao().delete(documentParcel);
                if (deleteFromCloud) {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(ReEditActivity.this, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                        goToMainActivity();
                        return;
                    }
                    deleteFromServer();
                } else {
                    goToMainActivity();
                }
            }

        } else {
            if (progressDialog != null)
                dismissProgressDialog();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(this, Manifest.permission.READ_MEDIA_IMAGES, 123);
            } else {
                requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);
            }
        }
    }

    /**
     * Sends the stored access token and user id, defaulting to empty strings if absent. A 200
     * reply with a body reports success, 403 switches to the Firebase path, and any other code or
     * a transport failure returns to the main screen.
     */
    private void deleteFromServer() {
        apiService.deleteData(PreferenceUtil.getString("AccessToken", ""), new UserRequest(PreferenceUtil.getString("UserId", "")))
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.body() != null && response.code() == 200) {
                            Log.e("TAG", "onResponse  DataSyncService: if " + response.body());
                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                            goToMainActivity();
                        } else if (response.code() == 403) {
                            signInAnonymously();
                        } else {
                            goToMainActivity();
                            Log.e("TAG", "onResponse  DataSyncService: if " + response.errorBody());
                        }


                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Toast.makeText(context, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                        goToMainActivity();
                    }
                });
    }

    /**
     * The complete listener is tied to this activity, so Tasks removes it if the activity stops
     * before sign-in finishes.
     */
    private void signInAnonymously() {
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(this, this::onSignInComplete);

    }

    /**
     * On success it stores currentUser, which deleteFromStorage needs later, and then looks up the
     * document.
     */
    private void onSignInComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d("TAG", "signInUser: user signed in");
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            findDocumentInFirebase();
        } else {
            Log.d("TAG", "onComplete: failed to Authenticate");
            goToMainActivity();
        }
    }

    /**
     * Matches the Firestore field "originalNameOne" against the parcel's originalName; the result
     * goes to onDocumentQueried.
     */
    private void findDocumentInFirebase() {
        FirebaseFirestore.getInstance().collection("Documents").whereEqualTo("originalNameOne", documentParcel.originalName).get().addOnCompleteListener(this, this::onDocumentQueried);
    }

    /**
     * The Storage object path is uid + "/" + name; for example, uid "u1" and name "a.jpg" give
     * "u1/a.jpg".
     */
    private void deleteFromStorage(String name) {
        FirebaseStorage.getInstance().getReference().child(currentUser.getUid() + "/" + name).delete()
                .addOnSuccessListener(this::onStorageDeleted)
                .addOnFailureListener(this::onStorageDeleteFailed);
    }

    private void deleteFirestoreDocument(String id) {
        FirebaseFirestore.getInstance().collection("Documents").document(id).delete()
                .addOnCompleteListener(this::onDocumentDeleted);
    }

    /**
     * Every end of the deletion flow lands here. CLEAR_TOP removes activities above an existing
     * MainActivity, and finish closes this screen as well.
     */
    private void goToMainActivity() {
        if (progressDialog != null)
            dismissProgressDialog();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Only the first matching document is deleted when several share the name. No match, or a
     * failed query, returns to the main screen.
     */
    private void onDocumentQueried(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            Log.d("TAG", "addDataToFirestore: data exists");
            if (task.getResult() != null && task.getResult().size() > 0) {
                String firebaseId = task.getResult().getDocuments().get(0).getId();
                Log.d("TAG", "Doc id: " + firebaseId);
                deleteFirestoreDocument(firebaseId);
            } else {
                goToMainActivity();
            }
        } else {
            goToMainActivity();
        }
    }

    /**
     * The Storage object is deleted only after the Firestore document is gone. If the Firestore
     * delete fails, Storage is not touched.
     */
    private void onDocumentDeleted(Task<Void> task) {

        if (task.isSuccessful()) {
            Log.d("TAG", "deleteFromFirebase: deleted");
            deleteFromStorage(this.documentParcel.originalName);
        } else {
            goToMainActivity();
        }

    }

    private void onStorageDeleted(Void aVoid) {
        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
        goToMainActivity();
    }

    /**
     * A failed Storage delete still returns to the main screen, with no message.
     */
    private void onStorageDeleteFailed(Exception e) {
        goToMainActivity();
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only if the permission is not granted yet. Both rationale branches make the same
     * request, and no rationale UI is shown.
     */
    public void requestPermission(Activity context, String permission,
                                  int requestCode) {

        if (ContextCompat
                .checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(context, permission)) {
                ActivityCompat
                        .requestPermissions(context,
                                new String[]{permission},
                                requestCode);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat
                        .requestPermissions(context,
                                new String[]{permission},
                                requestCode);
            }
        }

    }

    /**
     * On API 33 and up, the second argument is checked; below that, the first. Callers pass
     * WRITE_EXTERNAL_STORAGE first and READ_MEDIA_IMAGES second, matching the permission each
     * requests on failure.
     */
    private boolean hasStoragePermission(String permission1, String permission2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(this, permission2);
        } else {
            return hasPermission(this, permission1);
        }
    }
}
