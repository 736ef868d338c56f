/*
 * Carries a stored document between screens: Room fills it by column name through findById, and
 * the parcel holds the id as an int followed by the 14 text fields in one string array. The
 * reading constructor takes them back by index in the same order, so both lists must change
 * together.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The viewers' view of a stored document, read from the documents table by id.
 */
public class DocumentParcel implements Parcelable {

    /**
     * Some fields repeat a column under two names: originalFilePath and originalPath both hold
     * originalPath, and finalFileName and finalImageName both hold finalName.
     */
    public int id;
    public String originalName;
    public String fileName;
    public String originalFilePath;
    public String editedFilePath;
    public String finalFilePath;
    public String finalFileName;
    public String imagePath;
    public String croppedPath;
    public String originalPath;
    public String tempPath;
    public String scanPath;
    public String imageName;
    public String thumbnailName;
    public String finalImageName;

    /**
     * Room creates instances through this no-argument constructor before it fills the fields.
     */
    public DocumentParcel() {
    }

    private DocumentParcel(Parcel in) {
        id = in.readInt();
        // Null entries survive the array, so fields that were null arrive as null.
        String[] texts = in.createStringArray();
        originalName = texts[0];
        fileName = texts[1];
        originalFilePath = texts[2];
        editedFilePath = texts[3];
        finalFilePath = texts[4];
        finalFileName = texts[5];
        imagePath = texts[6];
        croppedPath = texts[7];
        originalPath = texts[8];
        tempPath = texts[9];
        scanPath = texts[10];
        imageName = texts[11];
        thumbnailName = texts[12];
        finalImageName = texts[13];
    }

    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public String getFinalImageName() {
        return finalImageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeStringArray(new String[]{originalName, fileName, originalFilePath, editedFilePath,
                finalFilePath, finalFileName, imagePath, croppedPath, originalPath, tempPath, scanPath,
                imageName, thumbnailName, finalImageName});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static field by name to rebuild a parcel in the receiving screen.
     */
    public static final Creator<DocumentParcel> CREATOR = new Creator<DocumentParcel>() {
        @Override
        public DocumentParcel createFromParcel(Parcel in) {
            return new DocumentParcel(in);
        }

        @Override
        public DocumentParcel[] newArray(int size) {
            return new DocumentParcel[size];
        }
    };
}
