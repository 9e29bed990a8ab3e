package sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading, resizing and compressing the images that the conversation shares.
 */
public abstract class ImageUtils {

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The bitmap with its longer side at most longerDimension pixels, keeping its proportions. */
    public static Bitmap scale(Bitmap bitmap, int longerDimension) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= longerDimension) {
            return bitmap;
        }
        float factor = (float) longerDimension / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    /** The bitmap compressed as PNG for a png extension, else as JPEG; null when it fails. */
    public static byte[] compressBitmap(Bitmap bitmap, int quality, String extension) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return bitmap.compress(format, quality, out) ? out.toByteArray() : null;
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
