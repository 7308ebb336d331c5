// Stand-in for the uCrop fork shipped with PictureSelector (not served): centre-crops to the asked ratio, no crop screen.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {

    // Result keys and code as PictureSelector's Crop reads them.
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    private static final String EXTRA_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    private static final String EXTRA_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    private static final String EXTRA_OFFSET_X = "com.yalantis.ucrop.OffsetX";
    private static final String EXTRA_OFFSET_Y = "com.yalantis.ucrop.OffsetY";
    private static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private static final int RESULT_ERROR = 96;
    private static final int MAX_SIDE = 4096;

    private final Uri source;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    /** The list of further sources is for multi-crop, which this stand-in does not do. */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    /** The engine feeds the crop screen's preview; this stand-in has no screen, so it is not kept. */
    public void setImageEngine(UCropImageEngine engine) {
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    /** Crops on the main looper, then hands the result to the fragment as a crop screen would. */
    public void start(Context context, Fragment fragment, int requestCode) {
        ContentResolver resolver = context.getContentResolver();
        // Decoding, cropping and writing all run in this main-looper task, whereas real uCrop
        // shows its crop screen and does the crop in a background task.
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent data = new Intent();
            int resultCode;
            try {
                crop(resolver, data);
                resultCode = Activity.RESULT_OK;
            } catch (IOException | RuntimeException e) {
                data.putExtra(EXTRA_ERROR, e);
                resultCode = RESULT_ERROR;
            }
            fragment.onActivityResult(requestCode, resultCode, data);
        });
    }

    private void crop(ContentResolver resolver, Intent data) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // The decode is halved until the longer side is at most 4096 pixels, a fixed cap; real
        // uCrop takes its bitmap limit from the device and lets Options set a maximum result size.
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(resolver)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.ratioX > 0 && options.ratioY > 0) {
            float ratio = options.ratioX / options.ratioY;
            if (width > height * ratio) {
                width = Math.max(1, Math.round(height * ratio));
            } else {
                height = Math.max(1, Math.round(width / ratio));
            }
        }
        int offsetX = (bitmap.getWidth() - width) / 2;
        int offsetY = (bitmap.getHeight() - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(bitmap, offsetX, offsetY, width, height);
        try (OutputStream out = isFile(destination)
                ? new FileOutputStream(new File(destination.getPath()))
                : resolver.openOutputStream(destination)) {
            // Output is always JPEG at quality 90, uCrop's defaults, because this Options has no
            // compression settings to change them.
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
        data.putExtra(EXTRA_OUTPUT_URI, destination);
        data.putExtra(EXTRA_ASPECT_RATIO, (float) width / height);
        data.putExtra(EXTRA_IMAGE_WIDTH, width);
        data.putExtra(EXTRA_IMAGE_HEIGHT, height);
        data.putExtra(EXTRA_OFFSET_X, offsetX);
        data.putExtra(EXTRA_OFFSET_Y, offsetY);
    }

    private InputStream open(ContentResolver resolver) throws IOException {
        InputStream in = isFile(source) ? new FileInputStream(source.getPath()) : resolver.openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        return in;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static class Options {
        private float ratioX;
        private float ratioY;

        public void withAspectRatio(float x, float y) {
            ratioX = x;
            ratioY = y;
        }
    }
}
