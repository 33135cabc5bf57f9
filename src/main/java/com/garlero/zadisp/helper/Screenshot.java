package com.garlero.zadisp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Screenshot {
    /**
     * Returns Zad/sent under external storage. The media scan is requested before the directory is
     * created, so on the first call it scans a path that does not exist yet.
     */
    public static File getMainDirectoryName(Context context) {
        //Here we will use getExternalStorageDirectory for storing image you can change as per your need
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Zad/sent");

        //Here we will add the media scanner file.
        MediaScannerConnection.scanFile(context,
                new String[]{sd.getPath()},
                new String[]{"image/jpeg"}, null);

        if (!sd.exists()) {

            // mkdir creates only the last path segment. If Zad is missing this fails, and sd is
            // still returned.
            boolean res = sd.mkdir();
            if (res) {
                Log.e("Create Directory", "Main Directory Created : " + sd);
            }
        }

        return sd;
    }
    /**
     * Writes the bitmap as JPEG at quality 85. The stream is closed either way; a failed write is
     * printed and gives null.
     */
    public static File store(Bitmap bm, String fileName, File Dir){
        File dir = new File(Dir.getAbsolutePath());
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(Dir.getAbsolutePath(), fileName);
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Creates an empty file. Opening the stream truncates any existing content, and failures are
     * only printed.
     */
    public static File storeFile(String fileName, File Dir){
        File dir = new File(Dir.getAbsolutePath());
        if(!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(Dir.getAbsolutePath(), fileName);
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            fOut.flush();
            fOut.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }
}
