/*
 * Captures a photo with the system camera, turns it into a size-bounded JPEG data URI, and decodes
 * such URIs back into bitmaps. takePicture creates an empty file in the app's external pictures
 * directory, exposes it through FileProvider and launches the capture intent. It returns the
 * request code and file path, which the caller keeps and, when the activity result arrives, hands
 * to processPictureResult. The only shared state is the static request counter.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.DebugTag;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixrarel.commons.android.ResourceHelper;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImageUtil {
    /**
     * Counter shared by every takePicture call; the reset check keeps handed-out codes within
     * 0..32000, below the short limit of 32767.
     */
    private static short requestCode = 0;

    public static Map.Entry<Integer, String> takePicture(Activity activity, androidx.fragment.app.Fragment fragment) {
        if (requestCode > 32000) {
            requestCode = 0;
        }
        // Post-increment hands out the current value and advances the static field, which this
        // local shadows; e.g. at 32000 the call uses 32000 and the next call first resets to 0. A
        // code is consumed even when no camera is found.
        int requestCode = ImageUtil.requestCode++;
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ResourceHelper.showMessage(activity, activity.getString(R.string.image_util_no_camera_found));
            return null;
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                    File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // createTempFile adds random characters to the timestamped prefix, so two
                    // shots in the same second still get distinct files; the camera app writes
                    // into this empty file.
                    photoFile = File.createTempFile("JPEG_" + timeStamp, ".jpg", storageDir);
                    Log.d(DebugTag.buildTag(ImageUtil.class), "file: " + photoFile);
                } catch (IOException e) {
                    ResourceHelper.showMessage(activity, "An error occured while trying to take picture");
                    Log.e(DebugTag.buildTag(ImageUtil.class), "takePicture: error", e);
                    return null;
                }

                // The authority is the package name, so a FileProvider must be declared under
                // exactly that authority or getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName(), photoFile);

                List<ResolveInfo> resInfoList =
                        activity.getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);

                // Every app able to handle the capture intent gets read and write access to the
                // URI, since whichever one runs must write the photo into it.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                Log.d(DebugTag.buildTag(ImageUtil.class), "requestPicture: ");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (fragment != null)
                    fragment.startActivityForResult(intent, requestCode);
                else
                    activity.startActivityForResult(intent, requestCode);

                return new AbstractMap.SimpleEntry<Integer, String> (requestCode,
                        photoFile.getAbsolutePath());
            } else {
                ResourceHelper.showMessage(activity, "An error occured while trying to take picture");
                return null;
            }
        }
    }

    /**
     * Returns null when the capture did not succeed, the file is absent, or even quality 0 is too
     * large; otherwise a data URI that decodeImage accepts.
     */
    public static String processPictureResult(Activity activity, int requestCode,
                                              int resultCode, String filename) {
        if (resultCode == Activity.RESULT_OK) {
            File imgFile = new File(filename);
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                int width = myBitmap.getWidth();
                int height = myBitmap.getHeight();

                Log.d(DebugTag.buildTag(ImageUtil.class), "onActivityResult: dimension " + width + "x" + height);
                Bitmap resizedBitmap;
                // Landscape images get the 600x400 box and others, squares included, the 400x600
                // one; e.g. 4000x3000 gives 600x450 and 3000x4000 gives 450x600.
                if (height < width)
                    resizedBitmap = scaleBitmap(myBitmap, 600, 400);
                else
                    resizedBitmap = scaleBitmap(myBitmap, 400, 600);

                Log.d(DebugTag.buildTag(ImageUtil.class), "onActivityResult: dimension resized " +
                        resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());

                // Lower the JPEG quality step by step until the encoded data fits
                int qualityMult = 0;
                for (;;) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality goes 100, 95, ... down to 0, and each pass compresses the resized
                    // bitmap afresh, so losses do not pile up between passes.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100 - qualityMult * 5,
                            byteArrayOutputStream);

                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    String data64 = "data:image/jpg;base64," + encoded;
                    Log.d(DebugTag.buildTag(ImageUtil.class), "activityResultPicture: data64 length: " +
                            data64.length());
                    // The limit covers the whole string: the 22-character prefix plus Base64 text,
                    // in which DEFAULT inserts a line break every 76 characters; that leaves room
                    // for roughly 48 KB of JPEG.
                    if (data64.length() < 65000) {
                        return data64;
                    }
                    qualityMult++;
                    // Quality 0 (pass 21) is the last one compress accepts.
                    if (qualityMult > 20) {
                        ResourceHelper.showMessage(activity, activity.getString(R.string.cant_process_image));
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the aspect ratio. When landscape the width becomes maxWidth, otherwise the height
     * becomes maxHeight. Smaller images are enlarged, so 300x200 with 600 gives 600x400. Sizes
     * are truncated to int.
     */
    public static Bitmap scaleBitmap(Bitmap realImage, int maxWidth, int maxHeight) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();

        // The ratio comes from the longer side, and a square uses the height; e.g. 3000x3000 into
        // 400x600 gives ratio 5 and a 600x600 result.
        double ratio = width > height ? (double)width / (double)maxWidth : (double)height / (double)maxHeight;
        return Bitmap.createScaledBitmap(realImage, (int)((double)width / ratio),
                (int)((double)height / ratio), true);
    }

    /**
     * Inverse of processPictureResult: null or empty input, bad Base64 or bytes that are not an
     * image all yield null.
     */
    public static Bitmap decodeImage(String data) {
        if (data == null || data.isEmpty())
            return null;
        try {
            // Removes a png, jpg or jpeg data URI prefix wherever it occurs; text without one is
            // decoded as raw Base64.
            final String pureBase64Encoded = data.replaceAll("data:image/(png|jpe?g);base64,", "");
            final byte[] decodeString = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
        } catch (Exception e) {
            return null;
        }
    }
}
