// Replaces the kbeanie image chooser's ImageChooserManager: choose() opens the system's image
// picker (ACTION_GET_CONTENT, image/*) with the chooser type as request code (the app uses 291,
// pick a picture); submit() copies the picked content into a file in "<folder>" under the app's
// external files directory (its files directory if there is none), makes the thumbnails with
// BitmapFactory sampling and tells the listener, all on a background thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    static final int THUMBNAIL_SIZE = 600;
    static final int THUMBNAIL_SMALL_SIZE = 300;

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this(activity, null, type, folderName, shouldCreateThumbnails);
    }

    public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
        this(null, fragment, type, folderName, shouldCreateThumbnails);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type, String folderName,
            boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the picker and returns the path the picked image will be copied to. Throws
     * ActivityNotFoundException when the device has no picker.
     */
    public String choose() {
        filePath = new File(getFolder(), "image_" + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePath;
    }

    /** For a manager made anew while the picker was open: the path choose() returned. */
    public void reinitialize(String path) {
        this.filePath = path;
    }

    /** Takes the picker's result; the listener hears onImageChosen or onError from a background thread. */
    public void submit(int requestCode, final Intent data) {
        final Uri uri = data != null ? data.getData() : null;
        final Context context = getContext();
        final String path = filePath != null ? filePath
                : new File(getFolder(), "image_" + System.currentTimeMillis() + ".jpg").getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uri == null) {
                    listener.onError("No image was picked");
                    return;
                }
                try {
                    File original = new File(path);
                    copy(context, uri, original);
                    String thumbnail = path;
                    String thumbnailSmall = path;
                    if (shouldCreateThumbnails) {
                        thumbnail = scale(original, THUMBNAIL_SIZE, "_thumb").getPath();
                        thumbnailSmall = scale(original, THUMBNAIL_SMALL_SIZE, "_thumb_small").getPath();
                    }
                    listener.onImageChosen(new ChosenImage(thumbnail, thumbnailSmall));
                } catch (IOException e) {
                    listener.onError("Could not read the picked image: " + e.getMessage());
                }
            }
        }, "ImageChooserManager").start();
    }

    private Context getContext() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private File getFolder() {
        Context context = getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, folderName);
        folder.mkdirs();
        return folder;
    }

    private static void copy(Context context, Uri uri, File target) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** A JPEG copy of image, sampled down by powers of two until its longer side is at most maxSize. */
    private static File scale(File image, int maxSize, String suffix) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image");
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(image.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + suffix + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
