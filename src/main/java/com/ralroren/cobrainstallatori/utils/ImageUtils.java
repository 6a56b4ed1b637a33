package com.ralroren.cobrainstallatori.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image file helpers: base64 encoding for uploads and resizing of the pictures taken.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private static final int JPEG_QUALITY = 90;

    /**
     * Image file formats, with the file suffix (dot included) and the compression they use.
     */
    public enum ImageFormat {
        JPG(".jpg", Bitmap.CompressFormat.JPEG),
        PNG(".png", Bitmap.CompressFormat.PNG);

        private final String suffix;
        private final Bitmap.CompressFormat compressFormat;

        ImageFormat(String suffix, Bitmap.CompressFormat compressFormat) {
            this.suffix = suffix;
            this.compressFormat = compressFormat;
        }

        public String getSuffix() {
            return suffix;
        }

        public Bitmap.CompressFormat getCompressFormat() {
            return compressFormat;
        }

        /** The format whose suffix matches, JPG when none does */
        public static ImageFormat fromSuffix(String suffix) {
            for (ImageFormat format : values()) {
                if (format.suffix.equalsIgnoreCase(suffix)) {
                    return format;
                }
            }
            return JPG;
        }
    }

    private ImageUtils() {
    }

    /**
     * Reads the whole file and returns its bytes in base64 (no line breaks). Returns null when the
     * file cannot be read.
     */
    public static String base64Encode(String filePath) {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Scales the image file down, in place, so that its longer side is at most maxSize pixels,
     * keeping the aspect ratio, and writes it back in the format of fileExt (e.g. ".jpg"). A file
     * already within the size, or one that cannot be decoded, is left as it is.
     */
    public static void resizeImageFile(String filePath, int maxSize, String fileExt) {
        if (filePath == null || !new File(filePath).exists()) {
            return;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0 || Math.max(width, height) <= maxSize) {
            return;
        }

        // decode at the largest power-of-two reduction that still exceeds maxSize, then scale
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        while (Math.max(width, height) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap sampled = BitmapFactory.decodeFile(filePath, options);
        if (sampled == null) {
            return;
        }

        float ratio = (float) maxSize / Math.max(sampled.getWidth(), sampled.getHeight());
        Bitmap resized = sampled;
        if (ratio < 1f) {
            int newWidth = Math.max(1, Math.round(sampled.getWidth() * ratio));
            int newHeight = Math.max(1, Math.round(sampled.getHeight() * ratio));
            resized = Bitmap.createScaledBitmap(sampled, newWidth, newHeight, true);
        }

        ImageFormat format = ImageFormat.fromSuffix(fileExt);
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            resized.compress(format.getCompressFormat(), JPEG_QUALITY, out);
        } catch (IOException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (resized != sampled) {
                resized.recycle();
            }
            sampled.recycle();
        }
    }
}
