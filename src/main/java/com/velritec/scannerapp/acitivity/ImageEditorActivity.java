/*
 * Lets the user adjust a scanned page and save it, both as a preview and as files on disk. The
 * page arrives as a File extra and is shown in a crop view. Seek bars set brightness, contrast and
 * saturation through a view color filter, a horizontal strip offers preset filters, and a button
 * rotates the page. Saving follows the "type" extra: a re-edit overwrites the paths passed in the
 * intent, an "originalEdit" rewrites the files of an existing Document and updates its row, and
 * any other type creates new files and inserts a Document row. For a new row, the code then signs
 * in anonymously to Firebase, uploads the original image to Storage, and adds a record to the
 * Firestore "Documents" collection when the network is available. Each path ends by returning to
 * MainActivity.
 */
package com.velritec.scannerapp.acitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.velritec.scannerapp.R;
import com.velritec.scannerapp.adapter.FilterAdapter;
import com.velritec.scannerapp.database.AppDatabase;
import com.velritec.scannerapp.database.Document;
import com.velritec.scannerapp.model.FilterItem;
import com.velritec.scannerapp.filters.FilterFactory;
import com.velritec.scannerapp.filters.FilterListener;
import com.velritec.scannerapp.filters.FilterRegistry;
import com.velritec.scannerapp.utils.BitmapUtils;
import com.velritec.scannerapp.utils.MediaScanner;
import com.velritec.scannerapp.utils.TempFileManager;
import com.zomato.photofilters.imageprocessors.Filter;

import connectivity.NetworkUtils;
import dialog.ProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ImageEditorActivity extends AppCompatActivity implements View.OnClickListener, FilterListener {


    /**
     * File names and files for the current save, filled by processAndSave or prepareNewEdit and
     * later read by saveDocumentRecord, updateDocumentPaths and the upload steps.
     */
    String originalName;
    String editedName;
    File originalFile;
    File editedFile;
    FirebaseUser currentUser;
    FirebaseStorage storage;
    Uri originalUri;
    Context appContext;
    /**
     * Row built by saveDocumentRecord; uploadOriginalImage reads its originalName, so the upload
     * chain needs saveDocumentRecord to have run first.
     */
    Document document;
    private String finalName;
    File inputFile;
    /**
     * The "Cam Scanning" folder under the app's external Pictures directory, created in onCreate
     * if it does not exist.
     */
    private File scanFolder;
    private Activity hostActivity;
    /**
     * Bitmap decoded from the input file; rotation replaces it, and it is the source for the first
     * filter thumbnails.
     */
    Bitmap currentBitmap;
    private LinearLayout rotateButton;
    private LinearLayout modifyButton;
    private LinearLayout modifyPanel;
    private RecyclerView effectsRecycler;
    private LinearLayout effectsButton;
    private LinearLayout backButton;

    @BindView(R.id.crop_image_view)
    CropImageView captureImageView;
    Bitmap originalBitmap;
    ProgressDialog progressDialog;

    /**
     * Values shared by the seek bars, the live color filter and the final bitmap adjustment. The
     * defaults 1, 0 and 1 give an identity matrix, so an untouched page is previewed unchanged.
     */
    float contrast = 1, brightness = 0, detail = 1;
    @BindView(R.id.brightness_seekBar)
    DiscreteSeekBar brightnessSeekBar;
    @BindView(R.id.contrast_seekBar)
    DiscreteSeekBar contrastSeekBar;
    @BindView(R.id.details_seekbar)
    DiscreteSeekBar detailsSeekbar;
    @BindView(R.id.recycler_view_linear)
    LinearLayout recyclerViewLinear;
    @BindView(R.id.save_btn)
    LinearLayout saveButton;

    static {
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Guards save against a second request; it is set to true and not reset in this class, so each
     * activity instance runs at most one save.
     */
    boolean processing = false;
    /**
     * Value of the "type" intent extra: "reEdit", "originalEdit" or anything else, which counts as
     * a new scan.
     */
    String editType;

    private File finalFile;

    /**
     * dbDocument is the stored row reloaded in syncDocument and carried through the upload chain;
     * parcelDocument is the Document passed in for "originalEdit" and supplies its file names.
     */
    Document dbDocument;
    Document parcelDocument;

    /**
     * Starts the save chosen by editType after disabling the button and showing a modal progress
     * dialog. Each branch ends through a chain of callbacks, not a return value.
     */
    private void save() {
        if (!processing) {
            processing = true;
            saveButton.setEnabled(false);
            showProgress();

            //re-editing

            if (editType.equals("reEdit")) {
                // A re-edit writes straight to the paths given in the intent and creates no
                // database row.
                processAndSaveFinal();

            } else if (editType.equals("originalEdit")) {

                prepareNewEdit();

                //create new document

            } else {

                processAndSave();

            }
        } else {

            return;
        }
    }

    /**
     * Posts to the view so that the filter is applied on the UI thread after any pending layout.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        captureImageView.post(() -> applyFilter(filter));


    }


    /**
     * Single click handler for all five buttons registered in onCreate; the effects and modify
     * panels are exclusive, so opening one hides the other.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.rotate_left_editor:

                effectsRecycler.setVisibility(View.GONE);
                modifyPanel.setVisibility(View.GONE);
                // Rotates a quarter turn counterclockwise and rebuilds the thumbnails, so the
                // filter previews follow the new orientation.
                currentBitmap = BitmapUtils.rotate(currentBitmap, -90.0f);
                captureImageView.setImageBitmap(currentBitmap);
                this.scheduleEffectsLoad();
                break;

            case R.id.save_btn:
                // Delays the save by 300 ms before entering save().
                new Handler().postDelayed(() -> save(), 300);
                break;

            case R.id.effects_btn:
                modifyPanel.setVisibility(View.GONE);
                if (effectsRecycler.getVisibility() == View.VISIBLE) {
                    effectsRecycler.setVisibility(View.GONE);
                } else {
                    effectsRecycler.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.modify_btn:
                effectsRecycler.setVisibility(View.GONE);
                if (modifyPanel.getVisibility() == View.VISIBLE) {
                    modifyPanel.setVisibility(View.GONE);
                } else {
                    modifyPanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * Runs the filter on a rescaled copy and loads the result into the view through Glide;
     * currentBitmap itself is not changed, so later rotations and filters start from the
     * unfiltered page.
     */
    private void applyFilter(Filter filter) {
        int bitmapWidth = currentBitmap.getWidth();
        int bitmapHeight = currentBitmap.getHeight();
        Log.d("TAG", "run: " + bitmapWidth + " " + bitmapHeight);

        Glide.with(appContext).load(filter.processFilter(Bitmap.createScaledBitmap(currentBitmap, bitmapWidth + 10, bitmapHeight + 10, false))).into(captureImageView);
    }

    private void returnToMain() {
        goToMainActivity();
    }

    /**
     * Reloads the inserted row by finalName and marks it with syncStatus 2 before the upload
     * starts. Offline, it leaves the row at status 0 and returns to the main screen after 500 ms.
     */
    private void syncDocument() {
        dbDocument = AppDatabase.getInstance(this).documentDao().findByFinalName(this.document.finalName);
        if (NetworkUtils.isNetworkAvailable(this)) {
            dbDocument.syncStatus = 2;
            AppDatabase.getInstance(this).documentDao().update(dbDocument);
            signInAnonymously();
        } else {
            new Handler().postDelayed(this::returnToMain, 500);
        }
    }

    /**
     * Re-enables the save button before leaving, which ends the re-edit path.
     */
    private void resetAndExit() {
        saveButton.setEnabled(true);
        goToMainActivity();

    }

    /**
     * Second step of the upload chain. Success stores the signed-in user, whose uid names the
     * Storage folder and is written to Firestore; failure shows a toast and leaves.
     */
    private void onSignInComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            Log.d("TAG", "signInUser: " + currentUser.getUid());
            uploadOriginalImage(originalFile);
        } else {
            Log.d("TAG", "onComplete: failed to Authenticate");
            Toast.makeText(appContext, "Error occurred", Toast.LENGTH_SHORT).show();
            this.goToMainActivity();
        }
    }

    /**
     * Third step: keeps the download URL of the uploaded original, which uploadDocumentToFirestore
     * writes as "originalImageOne", then passes on the reloaded row.
     */
    private void onOriginalUploaded(Task<Uri> task) {
        if (task.isSuccessful()) {
            Log.d("TAG", "storeFirstImageToFirebase: first original stored");
            originalUri = task.getResult();
            uploadDocument(dbDocument);
        } else {
            Log.d("TAG", "storeFirstImageToFirebase: first original not stored");
            this.goToMainActivity();
        }
    }

    /**
     * Inserts the new scan as a row with syncStatus and secondSyncStatus at 0 and every
     * second-image and remote-image field null. After 500 ms, syncDocument reloads this row by
     * finalName.
     */
    private void saveDocumentRecord() {
            this.document = new Document();
            this.document.editedName = this.editedName;
            this.document.originalName = this.originalName;
            this.document.finalName = this.finalName;
            this.document.editedPath = this.editedFile.getAbsolutePath();
            this.document.originalPath = this.originalFile.getAbsolutePath();
            this.document.finalPath = this.finalFile.getAbsolutePath();
            Log.d("TAG", "prepareDataForFirebase: " + this.document.finalPath);
            Log.d("TAG", "prepareDataForFirebase: " + this.finalFile.getAbsolutePath());
            // documentType comes from the intent extra and is null if the caller did not set it.
            this.document.documentType = getIntent().getStringExtra("documentType");
            // Timestamp in day-month-year form with 24-hour time, formatted in the device's
            // default locale.
            this.document.createdAt = formatTimestamp();
            this.document.editedNameTwo = null;
            this.document.editedImageTwo = null;
            this.document.originalNameTwo = null;
            this.document.editedImageOne = null;
            this.document.originalImageTwo = null;
            this.document.finalImage = null;
            this.document.syncStatus = 0;
            this.document.secondSyncStatus = 0;
            AppDatabase.getInstance(this).documentDao().insert(this.document);
            new Handler().postDelayed(this::syncDocument, 500);

    }

    /**
     * Reuses the edited and final names of the passed Document so that the existing files in
     * scanFolder are overwritten. saveEditedBitmap then continues into processAndSaveFinal.
     */
    private void prepareNewEdit() {
            this.editedName = this.parcelDocument.editedName;
            this.finalName = this.parcelDocument.finalName;
            this.editedFile = new File(this.scanFolder, this.editedName);
            this.finalFile = new File(this.scanFolder, this.finalName);
            // Bakes the seek bar values into the bitmap, since the on-screen color filter changes
            // only the preview.
            final Bitmap edited = BitmapUtils.applyAdjustments(this.captureImageView.getBitmap(), this.contrast, this.brightness, this.detail);
            this.saveEditedBitmap(this.editedFile, edited);

    }

    /**
     * New scan: all three names share one millisecond timestamp, so the edited, original and final
     * files of one scan can be matched by name.
     */
    private void processAndSave() {
        long time = System.currentTimeMillis();
        this.editedName = "img_edited"+time+".jpg";
        this.originalName = "img_original"+time+".jpg";
        this.finalName = "CS_"+time+".jpg";
        File appDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Cam Scanning");

        this.editedFile = new File(appDir, this.editedName);
        this.originalFile = new File(appDir, this.originalName);
         this.finalFile = new File(appDir, this.finalName);

        // The capture is expected at "pic.jpg" in the same folder; it is moved to the timestamped
        // original name before the edited image is written.
        File tempOriginal = new File(appDir,"pic.jpg");
        this.copyFileSafely(tempOriginal,originalFile);
        final Bitmap edited = BitmapUtils.applyAdjustments(this.captureImageView.getBitmap(), this.contrast, this.brightness, this.detail);
        this.saveEditedBitmap(this.editedFile, edited);
    }

    /**
     * Re-edit save. The unadjusted view bitmap goes to the "editedFilePath" extra and the adjusted
     * one to "finalFilePath"; each is media-scanned, and the screen is left after one second.
     * Either missing extra throws a NullPointerException.
     */
    private void saveEditedFiles(Bitmap finalBmp) {
        String editedFilePath = getIntent().getStringExtra("editedFilePath");
        Objects.requireNonNull(editedFilePath);
        File editedFile = new File(editedFilePath);
        BitmapUtils.saveToFile(captureImageView.getBitmap(), editedFile);
        MediaScanner.scanFile(editedFile.getAbsolutePath(), this);
        String finalPath = getIntent().getStringExtra("finalFilePath");
        Objects.requireNonNull(finalPath);
        File finalFile = new File(finalPath);
        BitmapUtils.saveToFile(finalBmp, finalFile);
        MediaScanner.scanFile(finalFile.getAbsolutePath(), this);
        new Handler().postDelayed(this::resetAndExit,1000);
    }

    private String formatTimestamp() {
        final String format = "dd-MM-yyyy HH:mm:ss";
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }

    /**
     * Checks the network again before the Firestore write, since time passes between the first
     * check in syncDocument and the end of the Storage upload.
     */
    private void uploadDocument(Document document) {
        boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(this);
        if (isNetworkConnected) {
            Log.d("TAG", "onPostExecute: sending data to firebase");
            uploadDocumentToFirestore(document);
        } else {
            Log.d("TAG", "onPostExecute: no internet");
            this.goToMainActivity();
        }
    }

    /**
     * Horizontal list for the filter thumbnails; the adapter is set later in populateFilterList.
     */
    private void setupEffectsRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManager.scrollToPosition(0);
        effectsRecycler.setLayoutManager(linearLayoutManager);
        effectsRecycler.setHasFixedSize(true);
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while files are written; goToMainActivity
     * dismisses it.
     */
    private void showProgress() {
        progressDialog = ProgressDialog.newInstance();
        progressDialog.show(getSupportFragmentManager(), "progressDialog");
        progressDialog.setCancelable(false);
    }

    private void signInAnonymously() {
        // First step of the upload chain. The listener is tied to this activity, so its callback
        // is not delivered once the activity stops.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(hostActivity, this::onSignInComplete);
    }

    /**
     * Common exit of every save path. It dismisses the dialog if it is showing, waits 500 ms on a
     * background thread, then starts MainActivity with CLEAR_TOP.
     */
    private void goToMainActivity() {
        if(Objects.nonNull(progressDialog) && progressDialog.isVisible()){
            progressDialog.dismissAllowingStateLoss();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // Starting in finally means navigation still happens if the sleep is
                    // interrupted.
                    Intent i = new Intent(ImageEditorActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        }).start();
    }

    /**
     * Needs the "image" File extra and the "type" extra; "originalEdit" also needs the
     * "documentParcel" extra. The screen is kept on while editing.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_editor);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scanFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Cam Scanning");
        if (!scanFolder.exists()) {
            scanFolder.mkdir();
        }
        // ButterKnife fills the annotated views here; saveButton is then looked up again by
        // findViewById, which gives the same view for that id.
        ButterKnife.bind(this);
        appContext = this;
        hostActivity = this;
        inputFile = (File) getIntent().getSerializableExtra("image");
        editType = getIntent().getStringExtra("type");
        Log.d("TAG", "onCreate: type " + editType);
        modifyPanel = findViewById(R.id.modify_linear);
        effectsRecycler = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        effectsButton = findViewById(R.id.effects_btn);
        effectsButton.setOnClickListener(this);
        modifyButton = findViewById(R.id.modify_btn);
        modifyButton.setOnClickListener(this);
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.rotate_left_editor);
        rotateButton.setOnClickListener(this);
        currentBitmap = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
        // Both fields refer to the same bitmap until a rotation replaces currentBitmap.
        originalBitmap = currentBitmap;
        // Tells the first thumbnail build to read currentBitmap, because the crop view has not yet
        // been given the image through Glide; populateFilterList sets it back to false.
        useOriginalPreview = true;

        if (editType.equals("originalEdit")) {
            parcelDocument = getIntent().getParcelableExtra("documentParcel");
            Log.d("TAG", "onCreate: " + parcelDocument.originalName);
            Log.d("TAG", "onCreate: " + parcelDocument.editedName);
            Log.d("TAG", "onCreate: " + parcelDocument.finalName);
        }

        Glide.with(appContext).load(currentBitmap).into(captureImageView);
        setupEffectsRecycler();
        // Builds the thumbnails 200 ms after setup instead of inside onCreate.
        new Handler().postDelayed(() -> scheduleEffectsLoad(), 200);
        brightnessSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean z) {
                // Brightness is the raw bar value, used as an offset added to each color channel
                // on the 0 to 255 scale.
                brightness = i;
                captureImageView.setColorFilter(createColorFilter(contrast, brightness, detail));

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });
        contrastSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean z) {
                // Maps the bar to a multiplier around 1; for example, 50 gives 1.5 and -50 gives
                // 0.5, assuming the bar allows negative values.
                contrast = 1 + (i / 100f);
                captureImageView.setColorFilter(createColorFilter(contrast, brightness, detail));

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
        detailsSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean z) {
                // Maps the bar to a saturation factor: 100 gives 1.0, leaving colors unchanged,
                // and 0 gives grayscale.
                detail = i / 100f;
                System.out.println("VALUE: " + i / 10);
                captureImageView.setColorFilter(createColorFilter(contrast, brightness, detail));

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
    }

    /**
     * Uploads to "<uid>/<originalName>" in Firebase Storage, then asks for the download URL. The
     * continuation rethrows a failed upload, so the URL step is skipped and onOriginalUploaded
     * receives the failure.
     */
    private void uploadOriginalImage(File imageFile) {
        Log.e("#DEBUG", "  storeOriginalOneImageToFirebase:  FileSize:  " + imageFile.length());
        Log.e("#DEBUG", "  storeOriginalOneImageToFirebase:  File:  " + imageFile.getAbsolutePath());
        Uri imageUri = this.getUriForFile(imageFile);
        this.storage = FirebaseStorage.getInstance();
        StorageReference reference = storage.getReference().child(currentUser.getUid()+"/" + this.document.originalName);
        UploadTask uploadTask = reference.putFile(imageUri);
        uploadTask.continueWithTask(task -> {
            if (!task.isSuccessful()) {
                throw task.getException();
            } else {
                return reference.getDownloadUrl();
            }
        }).addOnCompleteListener(task -> {
            onOriginalUploaded(task);
        });
    }

    /**
     * From Android N on, a content URI from this app's ".fileprovider" authority; on older
     * versions, a plain file URI.
     */
    private Uri getUriForFile(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

    /**
     * Ends an "originalEdit" save by writing the rewritten paths into the existing row, found by
     * finalName, without any upload.
     */
    private void updateDocumentPaths() {
        Document dbDocument = AppDatabase.getInstance(this).documentDao().findByFinalName(this.finalName);
        dbDocument.editedPath = this.editedFile.getAbsolutePath();
        dbDocument.finalPath = this.finalFile.getAbsolutePath();
        AppDatabase.getInstance(this).documentDao().update(dbDocument);
        this.goToMainActivity();
    }

    /**
     * Fourth step: adds one record to "Documents". It needs originalUri and currentUser from the
     * earlier steps, and it writes the second-image and remote fields as explicit nulls.
     */
    private void uploadDocumentToFirestore(Document document) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        HashMap<String, Object> data = new HashMap<>();
        data.put("originalImageOne", originalUri.toString());
        data.put("finalImageName", document.finalName);
        data.put("originalNameOne", document.originalName);
        data.put("editedNameOne", document.editedName);
        data.put("editedImageOne", null);
        data.put("finalImage", null);
        data.put("createdAt", document.createdAt);
        data.put("userId", currentUser.getUid());
        data.put("editedNameTwo", null);
        data.put("editedImageTwo", null);
        data.put("originalImageTwo", null);
        data.put("originalNameTwo", null);
        data.put("documentType", document.documentType);
        db.collection("Documents")
                .add(data)
                .addOnCompleteListener(hostActivity, task -> {
                    onDocumentAdded(document, task);
                });

    }

    /**
     * Posts the thumbnail build to the handler of the current thread, so it runs after the events
     * already queued, such as a new bitmap set on the view.
     */
    private void scheduleEffectsLoad() {
        Context applicationContext = this.getApplication();
        new Handler().post(() -> populateFilterList(applicationContext));
    }

    /**
     * Copies in 1 KB chunks and deletes the source only after the whole copy succeeded, so a
     * failed copy leaves the capture in place. The originalFile parameter shadows the field, and
     * the finally block replaces the field with the result of TempFileManager.processFile.
     */
    private void copyFileSafely(File originalFile, File copyFile) {
        boolean copied = false;
        try (InputStream in = new FileInputStream(originalFile);
             OutputStream out = new FileOutputStream(copyFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            if (copied && originalFile.exists()) {
                originalFile.delete();
            }
            TempFileManager tempFileManager = new TempFileManager(this);
            this.originalFile = tempFileManager.processFile(this.originalFile);
        }
    }

    /**
     * Writes a full-quality JPEG, then runs TempFileManager and the media scan on editedFile. Its
     * finally block always continues into processAndSaveFinal, even if the write failed.
     */
    private void saveEditedBitmap(File outputFile, Bitmap bitmap) {
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            TempFileManager tempFileManager = new TempFileManager(ImageEditorActivity.this);
            editedFile = tempFileManager.processFile(editedFile);

            try {
                MediaScanner.scanFile(editedFile.getAbsolutePath(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            processAndSaveFinal();
        }
    }

    /**
     * Writes the final JPEG and then branches. "originalEdit" updates the existing row now; a new
     * scan inserts its row 500 ms later.
     */
    private void saveFinalBitmap(File imageFile, Bitmap bitmap) {
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imageFile))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            TempFileManager tempFileManager = new TempFileManager(ImageEditorActivity.this);
            finalFile = tempFileManager.processFile(finalFile);
            if (editType.equals("originalEdit")) {
                updateDocumentPaths();
            } else {
                new Handler().postDelayed(ImageEditorActivity.this::saveDocumentRecord, 500);
            }
        }
    }

    /**
     * Applies the seek bar values to the view bitmap and saves it as the final image by the same
     * type split as save().
     */
    private void processAndSaveFinal() {
        Bitmap bitmap = BitmapUtils.applyAdjustments(captureImageView.getBitmap(), contrast, brightness, detail);
        int width = bitmap.getWidth();
        // Text size of 2.5% of the bitmap width; for example, a 2000 px wide page gives 50.
        double textSize = width * 0.025d;

        // the built object is not used
        new c.d.a.a.b_2("CamScanning")
                .a(0.63d)
                .b(0.93d)
                .e(Color.WHITE)
                .f(0.1f, 2f, 2f, Color.BLACK)
                .d(150)
                .c(0.0d)
                .g(textSize);

        if (Objects.requireNonNull(getIntent().getStringExtra("type")).equals("reEdit")) {
            saveEditedFiles(bitmap);
        } else if (Objects.requireNonNull(getIntent().getStringExtra("type")).equals("originalEdit")) {
            saveFinalBitmap(finalFile, bitmap);
            MediaScanner.scanFile(finalFile.getAbsolutePath(), this);

        } else {
            saveFinalBitmap(finalFile, bitmap);
            MediaScanner.scanFile(finalFile.getAbsolutePath(), this);

        }
    }


    /**
     * Builds a 4x5 matrix that multiplies R, G and B by contrast and adds brightness, leaving
     * alpha unchanged. postConcat applies the saturation after that step. For example, contrast
     * 1.5 and brightness 20 turn a channel value of 100 into 170, and results above 255 clamp to
     * 255.
     */
    public static ColorMatrixColorFilter createColorFilter(float contrast, float brightness, float saturation) {
        float[] data = {
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1.0f, 0
        };

        ColorMatrix colorMatrix = new ColorMatrix(data);

        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        colorMatrix.postConcat(saturationMatrix);

        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Frees the bitmap memory when the screen is destroyed; both fields may refer to the same
     * bitmap if no rotation happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
        }
    }

    /**
     * Last step of the upload chain. On success it marks the row with syncStatus 1, so 0 means
     * never uploaded, 2 means upload started and 1 means done. Either outcome returns to the main
     * screen.
     */
    private void onDocumentAdded(Document document, Task<DocumentReference> task) {
        if (task.isSuccessful()) {
            Log.d("TAG", "addDataToFirestore: data added");
            document.syncStatus = 1;
            AppDatabase.getInstance(hostActivity).documentDao().update(document);
            if (!hostActivity.isDestroyed() || !hostActivity.isFinishing()) {
                goToMainActivity();
            }
        } else {
            Toast.makeText(appContext, "Error occurred", Toast.LENGTH_SHORT).show();
            this.goToMainActivity();
        }
    }

/**
 * Initialised to false, but onCreate sets it to true before the first thumbnail build.
 */
boolean useOriginalPreview= false;
    /**
     * Rebuilds the six-entry filter list from one 640x640 copy that all entries share. Clearing
     * the registry first keeps repeated calls, such as after each rotation, from adding
     * duplicates.
     */
    private void populateFilterList(Context context) {
        Bitmap rawBitmap = Bitmap.createScaledBitmap(useOriginalPreview? currentBitmap: captureImageView.getBitmap(), 640, 640, false);

        // The "Original" entry gets no filter; the other five each take one from FilterFactory.
        FilterItem originalFilter = new FilterItem();
        FilterItem lightenFilter = new FilterItem();
        FilterItem magicColorFilter = new FilterItem();
        FilterItem blueModeFilter = new FilterItem();
        FilterItem blueLightFilter = new FilterItem();
        FilterItem bwFilter = new FilterItem();

        originalFilter.bitmap = rawBitmap;
        originalFilter.name = "Original";

        lightenFilter.bitmap = rawBitmap;
        lightenFilter.name = "lighten";

        magicColorFilter.bitmap = rawBitmap;
        magicColorFilter.name = "Magic Color";

        blueModeFilter.bitmap = rawBitmap;
        blueModeFilter.name = "blue mode";

        blueLightFilter.bitmap = rawBitmap;
        blueLightFilter.name = "blue Light";

        bwFilter.bitmap = rawBitmap;
        bwFilter.name = "B&W";

        FilterRegistry.clear();
        FilterRegistry.add(originalFilter);

        lightenFilter.filter = FilterFactory.getLightenFilter();
        FilterRegistry.add(lightenFilter);

        magicColorFilter.filter = FilterFactory.getMagicColorFilter();
        FilterRegistry.add(magicColorFilter);

        blueModeFilter.filter = FilterFactory.getBlueModeFilter();
        FilterRegistry.add(blueModeFilter);

        blueLightFilter.filter = FilterFactory.getBlueLightFilter();
        FilterRegistry.add(blueLightFilter);

        bwFilter.filter = FilterFactory.getBlackAndWhiteFilter();
        FilterRegistry.add(bwFilter);

        // The adapter gets the registry's list, and this activity is its FilterListener, so a tap
        // comes back through onFilterSelected.
        List<FilterItem> filters = FilterRegistry.getFilterItems(context);

        FilterAdapter filterAdapter = new FilterAdapter(filters, this);
        effectsRecycler.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
        useOriginalPreview = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
