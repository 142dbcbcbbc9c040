package com.galrifen.universal.helper;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

public class Utility {

    /**
     * Deletes the MediaStore entry of file's path (the file itself is left alone); true when one
     * was deleted.
     */
    public static boolean deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        try {
            int rows = contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            return rows > 0;
        } catch (SecurityException e) {
            // An entry that this app may not remove.
            return false;
        }
    }
}
