/*
 * Shows a saved ID-card scan and lets the user re-edit, share, print, export to JPEG or PDF, run
 * text recognition on, or delete it. The document arrives as a DocumentParcel in the launching
 * intent, and its paths drive every action. Deletion is a chain of callbacks: five local files in
 * a fixed order, then the Room row, then optionally the server, and after a 403 from the server an
 * anonymous Firebase sign-in followed by Firestore and Storage removal. Every delete outcome ends
 * in goToMain. A missing storage permission pauses the chain under request code 123, and a grant
 * restarts it from the first file.
 */
package com.velritec.scannerapp.acitivity;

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

import api.ApiClient;
import api.ApiService;
import connectivity.NetworkUtils;
import dialog.ConfirmDeleteDialog;
import dialog.ProgressDialog;
import dialog.ShareDialog;
import model.DocumentParcel;
import request.UserRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one document for the lifetime of the screen; fields below are shared between the share,
 * export and delete flows.
 */
public class ShowIdCardActivity extends AppCompatActivity {
    @BindView(R.id.image_view)
    ImageView imageView;

    @BindView(R.id.delete_btn)
    LinearLayout deleteBtn;
    @BindView(R.id.edit_btn)
    LinearLayout editBtn;

    /**
     * Filled from the intent in onCreate before anything reads it; every action uses its paths and
     * names.
     */
    DocumentParcel documentParcel;
    /**
     * Both hostActivity and context are set to this activity, so the two names refer to the same
     * object.
     */
    Activity hostActivity;
    Context context;

    /**
     * Shared by saveToAlbum and createPdf; sharePdf reads the file createPdf stored here, so it
     * must not run before createPdf.
     */
    File outputFile;
    String outputName;
    /**
     * Null until the first delete attempt; each later dismiss checks it for null and visibility
     * first.
     */
    ProgressDialog progressDialog;
    private File photoDirectory;
    private ApiService apiService;
    /**
     * Only deleteDocumentFile, the last local step, reads this flag.
     */
    private boolean deleteFromCloud = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_id_card);
        ButterKnife.bind(this);
        // On API 33 and above the folder goes under the shared Pictures directory; below that it
        // goes under this app's own external Pictures directory. mkdir creates only the last
        // level, "Cam Scanning", so the parent must already exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/Cam Scanning");
        } else {
            photoDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Cam Scanning");
        }
        if (!photoDirectory.exists())
            photoDirectory.mkdir();


        apiService = ApiClient.getClient().create(ApiService.class);
        context = this;
        hostActivity = this;
        // Must run before the decode below, which dereferences documentParcel.
        loadDocumentParcel();

        Bitmap decodeBitmap = BitmapFactory.decodeFile(documentParcel.imagePath);
        // If the file cannot be decoded yet, one retry is scheduled two seconds later; there is no
        // further retry after that.
        if (decodeBitmap != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(documentParcel.imagePath));
        } else {
            new Handler().postDelayed(() -> reloadImage(), 2000);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.re_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; every share option runs its action and then
        // dismisses the dialog, allowing state loss in case the activity has already saved its
        // state.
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
                    shareWhatsApp();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onShareGmail() {
                    shareGmail();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onSaveJpeg() {
                    saveToAlbum();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onSharePdf() {
                    createPdf();
                    shareDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onPrint() {
                    printImage();
                    shareDialog.dismissAllowingStateLoss();
                }
            });
            shareDialog.show(getSupportFragmentManager(), "shareDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both branches issue the same request, so a request is made whenever the permission is
     * missing, whether or not a rationale would be shown.
     */
    public void requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 123 is the one the delete chain uses, so a grant restarts deletion from the cropped
        // file. Files already removed fail the exists check and are skipped, so the restart does
        // not repeat work. A denial clears the spinner and leaves the document in place.
        if (requestCode == 123) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deleteCroppedFile(documentParcel.croppedPath);
            } else {
                Toast.makeText(context, "Permission not granted", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }
        }
    }

    @OnClick({R.id.llBtnImageToText, R.id.edit_btn, R.id.delete_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llBtnImageToText:
                recognizeText();
                break;
            // Sends the same parcel back to the editor with type "reEdit", and this screen stays
            // on the back stack.
            case R.id.edit_btn:
                Intent intent = new Intent(context, IDCardActivity.class);
                intent.putExtra("documentParcel", documentParcel);
                intent.putExtra("type", "reEdit");
                startActivity(intent);
                break;
            case R.id.delete_btn:
                ConfirmDeleteDialog confirmDeleteDialog = ConfirmDeleteDialog.newInstance();
                // Either choice sets deleteFromCloud before the delete chain starts. The final step
                // reads it to decide whether the server is involved.
                confirmDeleteDialog.setListener(new ConfirmDeleteDialog.Listener() {
                    @Override
                    public void onDeleteWithCloud() {
                        deleteFromCloud = true;
                        deleteCroppedFile(documentParcel.croppedPath);
                        confirmDeleteDialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onDeleteLocalOnly() {
                        deleteFromCloud = false;
                        deleteCroppedFile(documentParcel.croppedPath);
                        confirmDeleteDialog.dismissAllowingStateLoss();
                    }
                });
                confirmDeleteDialog.show(getSupportFragmentManager(), "confirm_delete");
                break;
        }
    }

    private void loadDocumentParcel() {
        documentParcel = getIntent().getParcelableExtra("documentParcel");
    }


    /**
     * The bitmap is handed to ML Kit with rotation 0, so the stored image is read exactly as it is
     * saved. If the file cannot be decoded, nothing happens and no message is shown.
     */
    private void recognizeText() {
        Bitmap decodeBitmap = BitmapFactory.decodeFile(documentParcel.imagePath);
        if (decodeBitmap == null) return;
        InputImage image = InputImage.fromBitmap(decodeBitmap, 0);
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(image)
                .addOnSuccessListener(result -> {
                    ShowIdCardActivity.this.onTextRecognized(result);
                })
                .addOnFailureListener(e -> {
                    ShowIdCardActivity.this.onTextRecognitionFailed(e);
                })
                .addOnCompleteListener(task -> recognizer.close());
    }

    private void onTextRecognitionFailed(Exception e) {
        Toast.makeText(this, "Text recognize failed!", Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    private void onTextRecognized(Text result) {
        logTextResult(result);
    }

    /**
     * Logs the recognized text at each level of ML Kit's hierarchy (block, then line, then
     * element), and then passes the full text on to the result screen.
     */
    private void logTextResult(Text result) {
        String resultText = result.getText();
        Log.e("#DEBUG", "  processTextBlock: resultText: " + resultText);
        for (Text.TextBlock block : result.getTextBlocks()) {
            String blockText = block.getText();
            Log.e("#DEBUG", "  processTextBlock: RecognizedLanguage: " + block.getRecognizedLanguage());
            Log.e("#DEBUG", "  processTextBlock: blockText: " + blockText);
            for (Text.Line line : block.getLines()) {
                String lineText = line.getText();
                Log.e("#DEBUG", "  processTextBlock: lineText: " + lineText);
                for (Text.Element element : line.getElements()) {
                    String elementText = element.getText();
                    Log.e("#DEBUG", "  processTextBlock: elementText: " + elementText);
                }
            }
        }
        openTextResult(resultText);
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The JPEG is named after the document: the file name is cut at its first dot and ".jpg" is
     * added. For example "card_07.png" becomes "card_07.jpg", "a.b.png" becomes "a.jpg", and a
     * name with no dot is kept whole. A file of the same name in the folder is overwritten.
     */
    private void saveToAlbum() {
        if (photoDirectory.exists() || photoDirectory.mkdir()) {
            outputName = documentParcel.fileName.split("\\.")[0] + ".jpg";

            outputFile = new File(photoDirectory.getAbsolutePath(), outputName);
            Log.e("File", photoDirectory.getAbsolutePath());
            Bitmap bitmap = BitmapFactory.decodeFile(documentParcel.imagePath);

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                // Quality 100 is the highest JPEG quality setting, so the image is compressed as
                // little as the format allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                Toast.makeText(context, "Image saved to photo album.", Toast.LENGTH_SHORT).show();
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


    /**
     * Runs from the delayed retry in onCreate. If the file still does not exist, the view is left
     * unchanged.
     */
    private void reloadImage() {
        File file = new File(documentParcel.imagePath);
        Bitmap myBitmap;
        if (file.exists()) {
            myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
        }
    }

    /**
     * getUriForFile gives a content URI on Android N and above, so the receiving app reads the
     * file through the FileProvider.
     */
    private void shareImage() {
        Uri uri = getUriForFile(new File(documentParcel.imagePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
    }


    /**
     * The intent is limited to one app package. If that app is not installed, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    private void shareWhatsApp() {
        Uri uri = getUriForFile(new File(documentParcel.imagePath));
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction("android.intent.action.SEND");
        whatsappIntent.putExtra("android.intent.extra.STREAM", uri);
        whatsappIntent.setType("image/*");
        whatsappIntent.setPackage("com.whatsapp");
        try {
            startActivity(whatsappIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other share methods, this one always builds a FileProvider URI, whatever the API
     * level. The subject is fixed and the body is empty.
     */
    private void shareGmail() {
        Intent email = new Intent("android.intent.action.SEND");
        email.setType("text/plain");
        email.putExtra("android.intent.extra.SUBJECT", "Document");
        email.putExtra("android.intent.extra.TEXT", "");
        File file = new File(documentParcel.imagePath);
        email.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".fileprovider", file));
        email.setPackage("com.google.android.gm");
        try {
            startActivity(email);
        } catch (Exception e) {
            Toast.makeText(this, "Gmail have not been installed.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    /**
     * Builds a one-page PDF whose page size equals the bitmap's size in pixels. For example, a
     * 1200×800 bitmap gives a 1200×800 page numbered 1. The page is filled white and the bitmap is
     * drawn at the top-left corner. The file goes to the external cache directory under the same
     * first-dot naming rule as saveToAlbum, with ".pdf" added.
     */
    private void createPdf() {
        outputName = documentParcel.fileName.split("\\.")[0] + ".pdf";

        outputFile = new File(getExternalCacheDir(), outputName);

        Bitmap bitmap = BitmapFactory.decodeFile(documentParcel.imagePath);

        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(paint);
        paint.setColor(Color.BLUE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        pdfDocument.finishPage(page);
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
            pdfDocument.writeTo(fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            pdfDocument.close();
            new Handler().postDelayed(() -> sharePdf(), 1000);
        }


    }

    private void sharePdf() {

        if (outputFile.exists()) {
            Uri uri = getUriForFile(outputFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.setType("application/pdf");
            // Read and write grants let the chosen app open the content URI without holding
            // storage permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
        } else {
            Toast.makeText(context, "file doesnot exists", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The authority is the package name plus ".fileprovider", and it must match the provider
     * declared for the app. Below Android N a plain file URI is returned instead.
     */
    private Uri getUriForFile(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void printImage() {
        File file = new File(documentParcel.imagePath);
        PrintHelper printHelper = new PrintHelper(this);
        // Fit mode scales the whole image to fit the printable area and keeps its aspect ratio, so
        // no part of the card is cropped.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap("droids.jpg - test print", BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options()));
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.newInstance();
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
        // Made non-cancelable so the user cannot dismiss it while the delete chain is still
        // running; only dismissProgressDialog or goToMain remove it.
        progressDialog.setCancelable(false);
    }

    /**
     * Looks up cloud records whose finalImageName matches this document. It runs only after
     * onSignInComplete has set currentUser. Passing hostActivity ties the listener to the
     * activity's lifecycle.
     */
    private void queryDocumentsByImageName() {
        FirebaseFirestore.getInstance().collection("Documents")
                .whereEqualTo("finalImageName", documentParcel.getFinalImageName())
                .get()
                .addOnCompleteListener(hostActivity, task -> {
                    onQueryComplete(task);
                });
    }

    /**
     * Set only in onSignInComplete, before the Firestore query starts. The Storage deletes that
     * come later use its uid.
     */
    FirebaseUser currentUser = null;

    /**
     * A failed query, a null result or an empty result all end the flow without any cloud
     * deletion. When there are several matches, only the first document is deleted.
     */
    private void onQueryComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            Log.d("TAG", "addDataToFirestore: data added");
            if (task.getResult() == null || task.getResult().size() <= 0) {
                goToMain();
            } else {
                deleteFirestoreDocument(task.getResult().getDocuments().get(0).getId());
            }
        } else {
            goToMain();
        }
    }

    private void openTextResult(String resultText) {
        // A recognition that returns no text only shows a toast; the result screen opens only when
        // there is text to show.
        if (resultText == null || TextUtils.isEmpty(resultText)) {
            Toast.makeText(this, "No text found!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, TextResultActivity.class);
        intent.putExtra("imagePath", documentParcel.imagePath);
        intent.putExtra("resultText", resultText);
        startActivity(intent);
    }

    private void deleteFirestoreDocument(String id) {
        FirebaseFirestore.getInstance().collection("Documents")
                .document(id)
                .delete()
                .addOnCompleteListener(task -> {
                    onFirestoreDeleteComplete(task);
                });
    }

    /**
     * If the Firestore delete fails, the Storage files are left in place and the user returns to
     * the main screen.
     */
    private void onFirestoreDeleteComplete(Task<Void> task) {

        if (task.isSuccessful()) {
            Log.d("TAG", "deleteFromFirebase: deleted");
            deleteFileFromStorage(documentParcel.getImageName());
        } else {
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            goToMain();
        }
    }

    /**
     * Storage objects are stored under the user's uid as a folder. For example, uid "u1" and name
     * "img.jpg" give the path "u1/img.jpg".
     */
    private void deleteFileFromStorage(String imageName) {
        FirebaseStorage.getInstance().getReference()
                .child(currentUser.getUid() + "/" + imageName)
                .delete()
                .addOnSuccessListener(aVoid -> {
                    onStorageDeleteSuccess(aVoid);
                })
                .addOnFailureListener(e -> {
                    onStorageDeleteFailed(e);
                });
    }

    /**
     * If deleting the image fails, the thumbnail delete is skipped.
     */
    private void onStorageDeleteFailed(Exception e) {
        goToMain();
    }


    private void onStorageDeleteSuccess(Void aVoid) {
        deleteThumbnailFromStorage(documentParcel.getThumbnailName());
    }

    private void deleteThumbnailFromStorage(String imageName) {
        FirebaseStorage.getInstance().getReference()
                .child(currentUser.getUid() + "/" + imageName)
                .delete()
                .addOnSuccessListener(aVoid -> {
                    onThumbnailDeleted(aVoid);
                })
                .addOnFailureListener(e -> {
                    onThumbnailDeleteFailed(e);
                });
    }

    private void onThumbnailDeleteFailed(Exception e) {
        goToMain();
    }

    /**
     * This is the only place the cloud branch reports success. Every earlier failure returns to
     * the main screen silently or with a "Failed" toast.
     */
    private void onThumbnailDeleted(Void aVoid) {
        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
        goToMain();
    }

    private void onSignInComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            queryDocumentsByImageName();
        } else {
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
            goToMain();
            Log.d("TAG", "onComplete: failed to Authenticate");
        }
    }

    /**
     * Reached only after the server answers 403. Signing in gives the Firestore and Storage calls
     * a user, and the Storage paths use that user's uid.
     */
    private void signInAnonymously() {
        FirebaseAuth.getInstance()
                .signInAnonymously()
                .addOnCompleteListener(hostActivity, task -> {
                    onSignInComplete(task);
                });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears the activities above it,
     * and finish removes this screen. Every delete outcome ends here.
     */
    private void goToMain() {
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the stored access token and user id. A 200 reply with a body counts as success. A 403
     * falls back to the Firebase removal path. Any other code, or a network failure, returns to
     * the main screen with the local delete already done.
     */
    private void deleteFromServer() {
        apiService.deleteData(
                PreferenceUtil.getString("AccessToken", ""),
                new UserRequest(PreferenceUtil.getString("UserId", "")
                )).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.body() != null && response.code() == 200) {
                    Log.e("TAG", "onResponse  DataSyncService: if " + response.body());
                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                    goToMain();
                } else {
                    if (response.code() == 403) {
                        signInAnonymously();
                    } else {
                        goToMain();
                        Log.e("TAG", "onResponse  DataSyncService: if " + response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Toast.makeText(context, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                goToMain();
            }
        });
    }

    // The document's files are deleted one after another; the last step removes the database entry.
    private void deleteCroppedFile(String imagePath) {
        // Each of the five delete steps repeats this same check; a missing permission at any step
        // stops the chain at that step.
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            // Skips creating a second dialog when the chain is restarted while the spinner is
            // still showing.
            if (progressDialog == null || !progressDialog.isVisible()) {
                showProgressDialog();
            }
            File file = new File(imagePath);
            // A file that is missing, is a directory, or cannot be written is skipped, and the
            // chain moves on to the next file either way.
            if (file.exists() && file.isFile() && file.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and above the file is removed through the app's FileProvider content
                    // URI. The FileProvider deletes the file behind that URI.
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    context.getContentResolver().delete(uri, null, null);
                    Log.d("Deleted", "" + file.getName());
                } else {
                    file.delete();
                    Log.d("Deleted", "" + file.getName());
                }
                deleteOriginalFile(documentParcel.originalPath);
            } else {
                deleteOriginalFile(documentParcel.originalPath);
            }
        } else {
            // The spinner is removed so the permission prompt is not hidden behind a
            // non-cancelable dialog; onRequestPermissionsResult resumes the chain.
            if (progressDialog != null && progressDialog.isVisible()) {
                dismissProgressDialog();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(hostActivity, Manifest.permission.READ_MEDIA_IMAGES, 123);
            } else {
                requestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);

            }
        }
    }

    /**
     * The first argument is checked below API 33 and the second on API 33 and above. Callers pass
     * WRITE_EXTERNAL_STORAGE first and READ_MEDIA_IMAGES second.
     */
    private boolean hasStoragePermission(String permission, String permission2) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? hasPermission(this, permission2) : hasPermission(this, permission);
    }

    /**
     * This is the second link of the chain, and it hands off to the temp file next.
     */
    private void deleteOriginalFile(String imagePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile() && file.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    context.getContentResolver().delete(uri, null, null);
                    Log.d("Deleted", "" + file.getName());
                } else {
                    file.delete();
                    Log.d("Deleted", "" + file.getName());
                }
                deleteTempFile(documentParcel.tempPath);
            } else {
                deleteTempFile(documentParcel.tempPath);
            }
        } else {
            if (progressDialog != null && progressDialog.isVisible()) {
                dismissProgressDialog();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(hostActivity, Manifest.permission.READ_MEDIA_IMAGES, 123);

            } else {
                requestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);

            }
        }
    }

    /**
     * This is the third link of the chain, and it hands off to the scan file next.
     */
    private void deleteTempFile(String imagePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile() && file.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    context.getContentResolver().delete(uri, null, null);
                    Log.d("Deleted", "" + file.getName());
                } else {
                    file.delete();
                    Log.d("Deleted", "" + file.getName());
                }
                deleteScanFile(documentParcel.scanPath);
            } else {
                deleteScanFile(documentParcel.scanPath);
            }
        } else {
            if (progressDialog != null && progressDialog.isVisible()) {
                dismissProgressDialog();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(hostActivity, Manifest.permission.READ_MEDIA_IMAGES, 123);

            } else {
                requestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);

            }
        }
    }

    /**
     * This is the fourth link of the chain, and it hands off to the displayed image and the
     * database row next.
     */
    private void deleteScanFile(String imagePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile() && file.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    context.getContentResolver().delete(uri, null, null);
                    Log.d("Deleted", "" + file.getName());
                } else {
                    file.delete();
                    Log.d("Deleted", "" + file.getName());
                }
                deleteDocumentFile(documentParcel.imagePath);
            } else {
                deleteDocumentFile(documentParcel.imagePath);
            }
        } else {
            if (progressDialog != null && progressDialog.isVisible()) {
                dismissProgressDialog();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(hostActivity, Manifest.permission.READ_MEDIA_IMAGES, 123);

            } else {
                requestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);

            }
        }
    }

    /**
     * The final link removes the displayed image and then the Room row, found by the parcel's id.
     * If no row exists, the database is left untouched. This same sequence runs whether or not the
     * file itself could be deleted.
     */
    private void deleteDocumentFile(String imagePath) {
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile() && file.canWrite()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                    context.getContentResolver().delete(uri, null, null);
                    Log.d("Deleted", "" + file.getName());
                } else {
                    file.delete();
                    Log.d("Deleted", "" + file.getName());
                }
                DocumentParcel findById = AppDatabase.getInstance(this.context).documentDao().findById(documentParcel.getId());
                if (findById != null) {
                    AppDatabase.getInstance(this.context).documentDao().delete(findById);
                }
                // deleteFromCloud is set by the confirm dialog before the chain starts and is read
                // only at this step.
                if (deleteFromCloud) {
                    // With no network, the local delete stands and the server is never contacted.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                        goToMain();
                        return;
                    }
                    deleteFromServer();
                } else {
                    goToMain();
                }
            } else {
                DocumentParcel findById = AppDatabase.getInstance(context).documentDao().findById(documentParcel.getId());
                if (findById != null) {
                    AppDatabase.getInstance(context).documentDao().delete(findById);
                }
                if (deleteFromCloud) {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, "Please check internet connectivity", Toast.LENGTH_SHORT).show();
                        goToMain();
                        return;
                    }
                    deleteFromServer();
                } else {
                    goToMain();
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isVisible()) {
                dismissProgressDialog();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(hostActivity, Manifest.permission.READ_MEDIA_IMAGES, 123);

            } else {
                requestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123);

            }
        }
    }


}
