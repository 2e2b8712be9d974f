/*
 * Launches the system camera or gallery for a result, then turns the returned image into a Bitmap
 * scaled toward a target size and rotated upright by its EXIF orientation. Callers start a picker
 * with getImageFromCamera or getImageFromGallery, which tag the request with RESULT_FROM_CAMERA or
 * RESULT_FROM_GALLERY, and pass the same code to onActivityResult from their own result handler.
 * onActivityResult resolves the image path (the caller's camera filename, or the MediaStore DATA
 * column for a gallery pick) and hands it to the shared decoder. The decoder reads the bounds
 * first, picks a sample size, decodes the pixels and then rotates them.
 * getBitmapFromFileOptionCrop follows the same decode and rotate path but also trims the top of
 * sampled images to fit the view's aspect ratio.
 */
package com.baidu.idl.faceapisdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * activity选取相册和相机的工具类 使用方法： 跳转相机：getImageFromCamera（this,path） 跳转相册：getImageFromGallery（this）
 * 相机相册返回数据处理：onActivityResult（this,.....）
 */
public class GetImageUtil {

    private static final String TAG = "GetImageUtil";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the same
     * values, so changing them changes which branch runs.
     */
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_GALLERY = 2;


    /**
     * Resolves a gallery result Intent to a file path through the MediaStore query; data must not
     * be null.
     */
    public static String getGalleryFileName(Context context, Intent data) {

        return getGalleryImgFilename(context, data);

    }

    /**
     * Uses the display's full pixel size as the decode target, so images are sampled down only
     * when both sides exceed the screen.
     */
    public static Bitmap onActivityResult(Context context, int requestCode, Intent data,
            String filename, String reason) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dw = dm.widthPixels;
        int dh = dm.heightPixels;

        return onActivityResult(context, requestCode, data, filename, dw, dh, reason);

    }

    /**
     * Returns null for any requestCode other than the two defined ones, and when the resolved path
     * is null or blank.
     */
    public static Bitmap onActivityResult(Context context, int requestCode, Intent data,
            String filename, int width, int height, String reason) {
        Bitmap result = null;

        switch (requestCode) {
            case RESULT_FROM_CAMERA:
                // The camera wrote to the caller-supplied filename, so that same path must be
                // passed here; the intent data is not read in this branch.
                result =
                        getBitmapFromFile(context, filename, null, width, height,
                                reason);
                // Runs after decoding, even when decoding returned null, and asks the media
                // scanner to index the new photo so it appears in the gallery.
                scanMediaStore(context, filename);
                break;
            case RESULT_FROM_GALLERY:
                // May be null if the picker returned no Uri or the row has no path; the decoder
                // then returns null.
                String picturePath = getGalleryImgFilename(context, data);
                result =
                        getBitmapFromFile(context, picturePath, null, width, height,
                                reason);
                break;

        }
        return result;
    }

    /**
     * Both public overloads differ only in parameter order and forward to the private decoder;
     * here objwidth and objheight are the target width and height.
     */
    public static Bitmap getBitmapFromFile(Context context, String filename, int objwidth,
            int objheight, Bitmap.Config config, String reason) {
        return getBitmapFromFile(context, filename, objwidth, objheight, reason, config);
    }

    public static Bitmap getBitmapFromFile(Context context, String filename, Bitmap.Config config,
            int dw, int dh, String reason) {
        return getBitmapFromFile(context, filename, dw, dh, reason, config);
    }

    
    /**
     * Returns null for a null or blank filename or when decoding fails; a non-null config sets the
     * decoded pixel format.
     */
    private static Bitmap getBitmapFromFile(Context context, String filename, int dw, int dh, String reason,
            Bitmap.Config config) {
    	StuLogEx.d(TAG, filename); //$NON-NLS-1$

        Bitmap pic = null;

        if (filename == null || filename.trim().length() < 1) {
            return pic;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();

        // Decode Bounds
        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // allocating pixels, so pic is not a usable image yet.
        pic = BitmapFactory.decodeFile(filename, op);
        // Ratios are rounded up: a 4000x3000 file with a 1080x1920 target gives wRatio ceil(3.70)
        // = 4 and hRatio ceil(1.56) = 2.
        int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
        int hRatio = (int) Math.ceil(op.outHeight / (float) dh);

        // If sample size required and possible, apply it
        if (wRatio > 1 && hRatio > 1) {
            // The larger ratio is chosen, so the image shrinks by the dimension that overshoots
            // most; in the example above inSampleSize becomes 4. Sampling is skipped when either
            // side already fits its target.
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }

        if (config != null) {
            op.inPreferredConfig = config;
        }
        // Decode bitmap
        op.inJustDecodeBounds = false;

        // The second pass decodes the real pixels using the sample size and config set above.
        pic = BitmapFactory.decodeFile(filename, op);

        // rotate bitmap
        Matrix matrix = new Matrix();
        try {
            // A missing orientation tag makes parseInt throw NumberFormatException, and an
            // unreadable file throws IOException; both are caught and leave the matrix as
            // identity, so the image comes back unrotated.
            ExifInterface exif = new ExifInterface(filename);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            StuLogEx.d(TAG, "image oritation" + orientation); //$NON-NLS-1$
            int orientationCode = Integer.parseInt(orientation);
            // EXIF orientation values 6, 3 and 8 map to rotations of 90, 180 and 270 degrees; any
            // other value gets no rotation.
            if (6 == orientationCode) {

                matrix.setRotate(90);

            } else if (3 == orientationCode) {
                matrix.setRotate(180);
            } else if (8 == orientationCode) {
                matrix.setRotate(270);
            } else {
                matrix.setRotate(0);
            }
            StuLogEx.e(TAG, "ExifInterface oritationtt" + orientationCode); //$NON-NLS-1$
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        // For 90 and 270 degree rotations the new bitmap has width and height swapped, so callers
        // receive the upright dimensions.
        if (pic != null) {
            pic =
                    Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
        }

        return pic;
    }


    /**
     * Uses the same bounds-decode, sample and EXIF-rotate steps as the private decoder, without a
     * config. Unlike getBitmapFromFile, it can return null after a successful decode, depending on
     * the aspect check below.
     */
    public static Bitmap getBitmapFromFileOptionCrop(Context context, String filename, int dw, int dh, String reason) {
    	StuLogEx.d(TAG, filename); //$NON-NLS-1$

        Bitmap pic = null;
        Bitmap bmp = null;

        if (filename == null || filename.trim().length() < 1) {
            return bmp;
        }

        BitmapFactory.Options op = new BitmapFactory.Options();

        // Records whether sampling happened, because only sampled images go through the crop
        // branch; unsampled ones are rotated and returned whole.
        boolean isSample = false;
        // Decode Bounds
        op.inJustDecodeBounds = true;
        pic = BitmapFactory.decodeFile(filename, op);
        int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
        int hRatio = (int) Math.ceil(op.outHeight / (float) dh);

        // If sample size required and possible, apply it
        if (wRatio > 1 && hRatio > 1) {
        	isSample = true;
        	
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }

        // Decode bitmap
        op.inJustDecodeBounds = false;

        pic = BitmapFactory.decodeFile(filename, op);

        // rotate bitmap
        Matrix matrix = new Matrix();
        // Set only for 90 and 270 degree orientations, where width and height swap, so the image
        // ratio and the crop axis below use the source width instead of the height.
        boolean isrotate= false;
        try {
            ExifInterface exif = new ExifInterface(filename);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            StuLogEx.d(TAG, "image oritation" + orientation); //$NON-NLS-1$
            int orientationCode = Integer.parseInt(orientation);
            if (6 == orientationCode) {
            	isrotate = true;
                matrix.setRotate(90);

            } else if (3 == orientationCode) {
                matrix.setRotate(180);
            } else if (8 == orientationCode) {
            	isrotate = true;
                matrix.setRotate(270);
            } else {
                matrix.setRotate(0);
            }
            StuLogEx.e(TAG, "ExifInterface oritationtt" + orientationCode); //$NON-NLS-1$
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        if (pic != null) {
        	if (isSample) {
        		// Both ratios are height over width as the image will be displayed: the view's
        		// dh/dw, and the image's with outWidth and outHeight swapped when the rotation
        		// turns it sideways. A 1080x1920 view gives a viewratio of about 1.78.
        		float viewratio = (float) dh / dw;
        		float imgratio;
        		if (isrotate) {
        			imgratio = (float) op.outWidth / op.outHeight;
        		} else {
        			imgratio = (float) op.outHeight / op.outWidth;
        		}
        		
        		// Sampled images are only returned when they are taller than the view and can be cropped
        		if (imgratio > viewratio && viewratio > 1f) {
            		// Example: imgratio 2.0, viewratio 1.5, inSampleSize 2 and outHeight 2000 give
            		// (0.5 / 2) * 2000 / 2 = 250 rows. The offset is in pre-rotation source
            		// coordinates, where a 90/270 degree image's displayed height is its width.
            		int cropHeight = (int) (((imgratio - viewratio) / op.inSampleSize) * (isrotate ? op.outWidth : op.outHeight) / 2);
            		
                    // Skips the first cropHeight source rows (source columns for 90/270 degrees, which
                    // become displayed rows), keeps the rest, then applies the rotation.
                    if (isrotate) {
                        bmp =
                                Bitmap.createBitmap(pic, cropHeight, 0, pic.getWidth() - cropHeight, pic.getHeight(), matrix, true);
                    } else {
                        bmp =
                                Bitmap.createBitmap(pic, 0, cropHeight, pic.getWidth(), pic.getHeight() - cropHeight, matrix, true);
                    }
            	} 
        	} else {
        		// Unsampled images skip the aspect check entirely and are returned rotated and
        		// uncropped.
        		bmp =
                        Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), matrix, true);
        	}
        }

        return bmp;
    }
    
    /**
     * data must not be null. Returns null when the intent carries no Uri, the query gives no
     * cursor or no row, or the row has no DATA column; otherwise returns the MediaStore DATA
     * column of the first row.
     */
    private static String getGalleryImgFilename(Context context, Intent data) {
        String filename = null;

        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        if (selectedImage != null) {
            Cursor cursor =
                    context.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);

            if (cursor != null) {

                // getColumnIndex gives -1 when DATA is absent, which the check below guards before
                // reading.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    filename = cursor.getString(columnIndex);
                }
                // Runs whenever a cursor was returned, including when it has no rows.
                cursor.close();

            }
        }

        return filename;
    }


    /**
     * A null path sends nothing; otherwise the broadcast carries a file Uri built from the path.
     */
    public static void scanMediaStore(final Context context, final String path){
        if(path != null)
        {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * 跳转系统相机
     * 
     * @param activity 上下文
     * @param filename 返回图片的文件名
     */
    public static void getImageFromCamera(Activity activity, String filename) {

        // EXTRA_OUTPUT makes the camera write the full image to filename, which is why
        // onActivityResult reads that same path back instead of the intent data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "message" + System.currentTimeMillis()); //$NON-NLS-1$
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "this is description"); //$NON-NLS-1$
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg"); //$NON-NLS-1$
        Uri uriSavedImage = Uri.fromFile(new File(filename));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        activity.startActivityForResult(intent, RESULT_FROM_CAMERA);
    }

    /**
     * Fragment variant: the result is delivered to the fragment's onActivityResult with
     * RESULT_FROM_CAMERA.
     */
    public static void getImageFromCamera(Fragment fragment, String filename) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "message" + System.currentTimeMillis()); //$NON-NLS-1$
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "this is description"); //$NON-NLS-1$
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg"); //$NON-NLS-1$
        Uri uriSavedImage = Uri.fromFile(new File(filename));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        fragment.startActivityForResult(intent, RESULT_FROM_CAMERA);
    }

    /**
     * 跳转系统相册
     * 
     * @param activity 上下文
     */
    public static void getImageFromGallery(Activity activity) {

        // A missing gallery app is caught and only printed, so the caller gets neither a result
        // nor an error.
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(i, RESULT_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转系统相册
     * 
     * @param fragment 上下文
     */
    public static void getImageFromGallery(Fragment fragment) {

        // ActivityNotFoundException is not caught here and reaches the caller if no app handles
        // ACTION_PICK.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(i, RESULT_FROM_GALLERY);
    }
}
