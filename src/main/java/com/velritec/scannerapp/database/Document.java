/*
 * A row of the documents table that can also travel inside an intent. The parcel holds the id and
 * both sync states as ints, then all 21 text fields in one string array; the reading constructor
 * takes them back in that same order, so the two lists must change together.
 */
package com.velritec.scannerapp.database;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored scan: the editor's original, edited and final images with their sync state, and the
 * ID-card viewer's image paths and cloud names.
 */
@Entity(tableName = "documents")
public class Document implements Parcelable {

    /**
     * Room fills in the id on insert while it is 0, so a new Document needs none of its own.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String originalName;
    public String editedName;
    public String finalName;
    public String originalPath;
    public String editedPath;
    public String finalPath;
    public String documentType;
    public String createdAt;
    public String editedImageOne;
    public String originalNameTwo;
    public String originalImageTwo;
    public String editedNameTwo;
    public String editedImageTwo;
    public String finalImage;
    public int syncStatus;
    public int secondSyncStatus;
    public String fileName;
    public String imagePath;
    public String croppedPath;
    public String tempPath;
    public String scanPath;
    public String imageName;
    public String thumbnailName;

    public Document() {
    }

    private Document(Parcel in) {
        id = in.readInt();
        syncStatus = in.readInt();
        secondSyncStatus = in.readInt();
        // Null entries survive the array, so unset fields come back as null.
        String[] texts = in.createStringArray();
        // Each index must match the field's place in writeToParcel's array, for example 15 for
        // imagePath in both.
        originalName = texts[0];
        editedName = texts[1];
        finalName = texts[2];
        originalPath = texts[3];
        editedPath = texts[4];
        finalPath = texts[5];
        documentType = texts[6];
        createdAt = texts[7];
        editedImageOne = texts[8];
        originalNameTwo = texts[9];
        originalImageTwo = texts[10];
        editedNameTwo = texts[11];
        editedImageTwo = texts[12];
        finalImage = texts[13];
        fileName = texts[14];
        imagePath = texts[15];
        croppedPath = texts[16];
        tempPath = texts[17];
        scanPath = texts[18];
        imageName = texts[19];
        thumbnailName = texts[20];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints go first because the reading constructor reads them before the array.
        dest.writeInt(id);
        dest.writeInt(syncStatus);
        dest.writeInt(secondSyncStatus);
        dest.writeStringArray(new String[]{originalName, editedName, finalName, originalPath, editedPath,
                finalPath, documentType, createdAt, editedImageOne, originalNameTwo, originalImageTwo,
                editedNameTwo, editedImageTwo, finalImage, fileName, imagePath, croppedPath, tempPath,
                scanPath, imageName, thumbnailName});
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The platform looks up this static CREATOR field by name to rebuild a Document from a parcel.
     */
    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
