package com.midador.helper;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes bitmaps as JPEG files under the public Pictures directory.
 */
public class StorageHelper {
    // Directory name to store captured images
    protected static final String IMAGE_DIRECTORY_NAME = "USCISApp";


    /**
     * Saving image to local storage
     */
    public static String saveImageLocally(Bitmap img_bitmap) {
        String file_path = null;
        File mediaFile = null;
        try {

            mediaFile = createImageFile();

            FileOutputStream stream = new FileOutputStream(mediaFile);
            BufferedOutputStream bos = new BufferedOutputStream(stream);
            // 100 is the highest JPEG quality setting. The output goes through the buffer, so
            // flush and close are needed before the file is complete.
            img_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (Exception e) {
            // A file that could not be written is no saved image, so no path is returned
            mediaFile = null;
        }
        if (mediaFile != null) {
            file_path = mediaFile.getPath();
        }
        return file_path;
    }

    /**
     * Creates a uniquely named JPEG file, falling back to the external storage root
     */
    public static File createImageFile() {

        // The timestamp has one-second resolution. createTempFile adds its own unique part, but
        // the fallback name below does not.
        String imgName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        File imageFile;
        try {
            // The directory is made first; createTempFile throws IOException when it still does
            // not exist, which leads to the fallback.
            mediaStorageDir.mkdirs();
            imageFile = File.createTempFile(imgName, ".jpg", mediaStorageDir);
        } catch (IOException e) {
            Log.e("USCISAPP", "Exception occured");
            imageFile = new File(Environment.getExternalStorageDirectory(), imgName + ".jpg");
        }

        return imageFile;
    }
}
