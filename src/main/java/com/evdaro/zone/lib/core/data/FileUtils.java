/*
 * Saves an image's bitmap as a PNG in the app's private "imageFiles" directory, but only when
 * internal storage has room for it plus a margin. The file name comes from the image URL, and any
 * name whose canonical path would leave that directory is refused.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class FileUtils {
    private static final Logger log = Logger.getLogger(FileUtils.class);

    public static void writeImageToFile(Context context, Image image){
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        // The block count is cast to long before multiplying, so large volumes don't overflow int
        // arithmetic.
        long avail = (long)statFs.getAvailableBlocks() *statFs.getBlockSize();

        // Requires free space above the bitmap's in-memory byte count plus 100000 bytes: a
        // 400000-byte bitmap needs more than 500000 bytes free.
        if(avail > image.getBitmap().getByteCount()+100000){
            File imgDir = context.getDir("imageFiles", context.MODE_PRIVATE);


            imgDir.mkdirs();

            FileOutputStream out;
            try {
                String imageFileNameStr = image.getImageUrl();
                if(imageFileNameStr.startsWith("http")){

                    URL url = new URL(imageFileNameStr);
                    // For http(s) URLs the last part of the path and query becomes the file name,
                    // directly in imgDir, as ContentDB names image files.
                    imageFileNameStr = url.getFile();
                    // URL.getFile returns the path and query, so "/a/b.png?v=2" gives the file
                    // name "b.png?v=2".
                    imageFileNameStr = imageFileNameStr.substring(imageFileNameStr.lastIndexOf('/') + 1);

                }
                File imageFile = new File(imgDir, imageFileNameStr);
                // Canonical paths resolve ".." and links, so a name like "../x" that would land
                // outside imgDir is refused before anything is written.
                if(!imageFile.getCanonicalPath().startsWith(imgDir.getCanonicalPath() + File.separator)){
                    log.error("Image file path outside image directory, not saving image "+image.getImageUrl());
                    return;
                }
                out = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }else{
            log.error("Internal space available:  "+avail+"...not enough to save image "+image.getImageUrl()+ " to file...");
        }
    }
}
