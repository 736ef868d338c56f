/*
 * Room queries for the documents table: insert and update act on whole Document rows, while
 * findById reads a row into the viewers' DocumentParcel and matches columns to its fields by name.
 */
package com.velritec.scannerapp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import model.DocumentParcel;

@Dao
public interface DocumentDao {

    /**
     * Takes one row when several share a final name, and returns null when none matches.
     */
    @Query("SELECT * FROM documents WHERE finalName = :finalName LIMIT 1")
    Document findByFinalName(String finalName);

    @Insert
    void insert(Document document);

    @Update
    void update(Document document);

    @Query("DELETE FROM documents WHERE id = :id")
    void deleteById(int id);

    /**
     * Only the parcel's id is used, so its other fields need not be current.
     */
    default void delete(DocumentParcel documentParcel) {
        deleteById(documentParcel.id);
    }

    /** The viewers' names for the editor's columns are given as aliases. */
    @Query("SELECT id, originalName, fileName, originalPath AS originalFilePath, editedPath AS editedFilePath,"
            + " finalPath AS finalFilePath, finalName AS finalFileName, imagePath, croppedPath, originalPath,"
            + " tempPath, scanPath, imageName, thumbnailName, finalName AS finalImageName"
            + " FROM documents WHERE id = :id")
    DocumentParcel findById(int id);
}
