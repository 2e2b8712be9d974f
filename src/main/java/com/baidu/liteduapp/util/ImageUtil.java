/*
 * Image helpers built around compressToBase64, which decodes a file at the app's sample size,
 * turns it upright by its EXIF orientation, compresses it to JPEG at the app's quality and
 * Base64-encodes the bytes without line wraps. rotateBitmap takes ownership of its input and
 * recycles the source whenever it produces a new bitmap. saveJpeg stores raw JPEG bytes through
 * FileUtil.
 */
package com.baidu.liteduapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.baidu.liteduapp.DuEyeApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
	
	/**
	 * Returns a rotated copy and recycles src, or returns src itself when createBitmap runs out of
	 * memory. After this call, callers must use only the returned bitmap. With degrees 0,
	 * createBitmap may hand back src unchanged, and then nothing is recycled.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		
		Bitmap ret = null;
		
		try {
			ret = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		
		if (ret == null) {
			ret = src;
		}
		
		if (src != ret) {
			try {
				src.recycle();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public static  String compressToBase64(String imagePath) {
		String ret = "";
		
		BitmapFactory.Options options = null;
		Bitmap bitmap = null;
		Bitmap rotateBitmap = null;
		byte[] compressBytes = null;
		
		options = new BitmapFactory.Options();
		// The sample size comes from the application; for example, 2 decodes at half width and
		// half height, which is a quarter of the pixels.
		options.inSampleSize = DuEyeApplication.sSampleSize;
		
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		
		// Gives 90, 180 or 270, or 0 for a normal, mirrored, missing or unreadable orientation.
		int degrees = readExifRotation(imagePath);
		
		rotateBitmap = rotateBitmap(bitmap, degrees);
		
		compressBytes = compressToJpeg(rotateBitmap, DuEyeApplication.sJpegQuality);
		
		ret = Base64.encodeToString(compressBytes, Base64.NO_WRAP);
		
		// After rotateBitmap, bitmap is either already recycled or the same object as
		// rotateBitmap, so these two calls release every bitmap decoded here.
		bitmap.recycle();
		rotateBitmap.recycle();
		
		return ret;
	}
	
	/**
	 * save jpeg bytes to a timestamped file in the image directory
	 * @param bytes jpeg data
	 */
	public static void saveJpeg(byte[] bytes) {
		FileUtil.saveBytes(bytes, DuEyeApplication.imageDir, ".jpg");
	}

	/**
	 * Maps the EXIF orientation tag to degrees for rotateBitmap. Mirrored orientations and a
	 * missing tag fall to 0, as does an IOException when the file cannot be read.
	 */
	public static int readExifRotation(String path) {
		int ret = 0;
		
		try {
			ExifInterface exif = new ExifInterface(path);
			int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (exifRotation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				ret = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				ret = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				ret = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * The quality, 0 to 100, is passed to Bitmap.compress; the JPEG bytes are collected in memory
	 * and returned.
	 */
	public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
		byte[] ret = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			stream.flush();
			ret = stream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}

}
