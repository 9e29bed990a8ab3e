package util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import app.logging.Logger;

/**
 * Saves a shared image's preview (Base64, optionally as a data: URI) under the app's files, one
 * folder a target; returns its path, or null when it cannot be saved.
 */
public abstract class ImageStorage {
    public static String saveImage(Context context, String preview, String targetId) {
        if (preview == null) {
            return null;
        }
        try {
            String data = preview.contains(",") ? preview.substring(preview.indexOf(',') + 1) : preview;
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            File dir = new File(context.getFilesDir(), "images/" + targetId);
            dir.mkdirs();
            File file = new File(dir, "preview_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.instance.warning("ImageStorage", "Failed to save image preview: " + e);
            return null;
        }
    }
}
