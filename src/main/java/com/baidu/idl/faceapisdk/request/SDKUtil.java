/*
 * Turns images, masks and files into strings for upload requests, and adds small log, asset and
 * JSON debugging helpers. Bitmaps are shrunk to fit a box (640x640 by default). They are then
 * either JPEG-compressed and Base64-encoded, or turned into one byte per pixel, run through
 * MaskEncode.getMaskByteEncoded and Base64-encoded. The device's IPv4 address is looked up once
 * and kept in the static sIpAddress, which request parameter objects read when they are built.
 */
package com.baidu.idl.faceapisdk.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

	private static final String TAG = "SDKUtil";

	public final static int MAX_UPLOAD_BITMAP_HEIGHT = 800;
	public final static int MAX_UPLOAD_BITMAP_WIDTH = 800;

	/**
	 * Returns the runtime's http.agent system property, or null when it is not set.
	 */
	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	/**
	 * Once non-null, getIPAddress returns this without scanning again; being public, it can also
	 * be preset or cleared from outside.
	 */
	public static String sIpAddress = null;
	/**
	 * Caches the first non-loopback IPv4 address found. "unknown" is returned but not cached, so a
	 * later call scans the interfaces again.
	 */
	public static String getIPAddress() {
		if (sIpAddress == null) {
			try {
				for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = (NetworkInterface) en.nextElement();
					for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
						// Loopback and IPv6 addresses are skipped, and the first IPv4 address in
						// interface enumeration order wins.
						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
							String ip = inetAddress.getHostAddress();
							Log.d("SDKUtil", "***** IP=" + ip);

							sIpAddress = ip;
							return ip;

						}
					}
				}
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
			return "unknown";
		} else {
			return sIpAddress;
		}
	}
	
	/**
	 * Treats str as a file path, reads the whole file into memory and encodes it as single-line
	 * Base64; returns null when the file cannot be read.
	 */
	public static String base64Encode(String str) {
		Log.d("SDKUtil", str);
		String rst = null;
		try {
			rst = Base64.encodeToString(readFile(str), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rst;
	}

	public static String BmpInSampleAndBase64Encode(Bitmap bmp) {
		return BmpInSampleAndBase64Encode(bmp, 640, 640);
	}

	/**
	 * Uses one factor, the smaller of objectwidth/width and objectheight/height, so the aspect
	 * ratio is kept and images already inside the box are never enlarged. Example: 1280x960 into
	 * 640x640 gives 0.5 and about 0.667, so a 640x480 JPEG is encoded. Null or zero-sized input
	 * returns null.
	 */
	public static String BmpInSampleAndBase64Encode(Bitmap bmp,
			int objectwidth, int objectheight) {
		int bmpwidth = 0;
		int bmpheight = 0;
		float widthinsample = 0;
		float heightinsample = 0;
		float finalradio = 0.0f;
		String tempstr = null;
		if (null != bmp) {
			bmpwidth = bmp.getWidth();
			bmpheight = bmp.getHeight();
			if (bmpheight <= 0 || bmpwidth <= 0)
				return tempstr;

			heightinsample = (float) objectheight / (float) bmpheight;
			widthinsample = (float) objectwidth / (float) bmpwidth;

			if (heightinsample < widthinsample) {
				finalradio = heightinsample;
			} else {
				finalradio = widthinsample;
			}
			if (finalradio < 1.0) {
				Bitmap tempBmp = Bitmap.createScaledBitmap(bmp,
						(int) (bmpwidth * finalradio),
						(int) (bmpheight * finalradio), false);
				tempstr = base64Encode(tempBmp);
				// Only the scaled copy is recycled; the caller's bitmap stays usable.
				tempBmp.recycle();
			} else {
				tempstr = base64Encode(bmp);
			}
		}
		return tempstr;
	}
	
	public static String MaskInSampleAndRLE(Bitmap bmp){	
		return MaskInSampleAndRLE(bmp, 640, 640);
	}
	
	/**
	 * Same fit-to-box scaling as BmpInSampleAndBase64Encode, but the result goes through
	 * MaskEncode(Bitmap) instead of JPEG.
	 */
	public static String MaskInSampleAndRLE(Bitmap bmp,
			int objectwidth, int objectheight) {
		int bmpwidth = 0;
		int bmpheight = 0;
		float widthinsample = 0;
		float heightinsample = 0;
		float finalradio = 0.0f;
		String tempstr = null;
		if (null != bmp) {
			bmpwidth = bmp.getWidth();
			bmpheight = bmp.getHeight();
			if (bmpheight <= 0 || bmpwidth <= 0)
				return tempstr;

			heightinsample = (float) objectheight / (float) bmpheight;
			widthinsample = (float) objectwidth / (float) bmpwidth;

			if (heightinsample < widthinsample) {
				finalradio = heightinsample;
			} else {
				finalradio = widthinsample;
			}
			if (finalradio < 1.0) {
				// With filtering off, pixels are sampled without blending, so pixels that were
				// exactly 0 stay 0 for MaskEncode's zero test.
				Bitmap tempBmp = Bitmap.createScaledBitmap(bmp,
						(int) (bmpwidth * finalradio),
						(int) (bmpheight * finalradio), false);
				tempstr = MaskEncode(tempBmp);
				tempBmp.recycle();
			} else {
				tempstr = MaskEncode(bmp);
			}
		}
		return tempstr;
		
	}

	/**
	 * Builds a row-major width*height mask: cells inside rect (bottom and right exclusive) are -1
	 * and all others are 0. Rows outside rect are never written and stay 0. Rect must lie within
	 * the width and height, or indexing spills into the next row or past the array. Example: width
	 * 4, rect (1,1,3,2) makes row 1 read 0,-1,-1,0.
	 */
	public static String MaskEncode(Rect rect,int width,int height){
		byte[] maskInformation = new byte[width * height];
		int currentPosition = 0;

		Log.d("TTT", " " + rect);

		for (int i = rect.top; i < rect.bottom; i++) {
			currentPosition = i * width;
			int j;
			for(j = 0;j < rect.left;j++){
				maskInformation[currentPosition + j ] = 0;
				
			}	
			
			for (; j < rect.right; j++) {
				maskInformation[currentPosition + j] = -1;

			}

			for (; j < width; j++) {
				maskInformation[currentPosition + j] = 0;

			}

		}

		byte[] maskencode = MaskEncode.getMaskByteEncoded(maskInformation,
				width, height);

		Log.d("MaskEncode", "code maskencodelength : " + maskencode.length);
		String maskencoderesult = Base64.encodeToString(maskencode,
				Base64.NO_WRAP);
		Log.d("MaskEncode",
				"code maskencodelength : " + maskencoderesult.length());
		return maskencoderesult;
	}	
	
	/**
	 * Maps each pixel to one byte in row-major order: an ARGB value of exactly 0 (transparent
	 * black) becomes -1 and anything else becomes 0. A null bitmap yields null.
	 */
	public static String MaskEncode(Bitmap mask) {
		String maskencoderesult = null;
		if (mask != null) {
			int width = mask.getWidth();
			int height = mask.getHeight();
			byte[] maskInformation = new byte[width * height];
			int ptr = 0;
			int[] pixels = new int[width * height];
			mask.getPixels(pixels, 0, width, 0, 0, width, height);
			for( ptr = 0 ; ptr < maskInformation.length ; ptr++){
				int pixel = pixels[ptr];

				if (pixel == 0) {
					maskInformation[ptr] = -1;
				} else {
					maskInformation[ptr] = 0;
				}				
				
			}

			byte[] maskencode = MaskEncode.getMaskByteEncoded(maskInformation,
					width, height);

			Log.d("MaskEncode", "code maskencodelength : " + maskencode.length);
			maskencoderesult = Base64.encodeToString(maskencode,
					Base64.NO_WRAP);
			Log.d("MaskEncode",
					"code maskencodelength : " + maskencoderesult.length());
			return maskencoderesult;
		} else {
			return maskencoderesult;
		}

	}

	/**
	 * JPEG at quality 90 drops any alpha; bmp must not be null.
	 */
	public static String base64Encode(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	private static byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	/**
	 * The file is closed even when the read throws, and the exception still reaches the caller.
	 */
	private static byte[] readFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			byte[] buffer = new byte[(int) raf.length()];
			raf.readFully(buffer);
			return buffer;
		} finally {
			raf.close();
		}
	}

	/**
	 * Decodes the file as UTF-8; any exception returns null.
	 */
	public static String readLog(File file) {
		byte[] buffer = new byte[(int) file.length()];
		BufferedInputStream in = null;
		String result = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			in.read(buffer, 0, buffer.length);
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return result;
	}

	/**
	 * Overwrites the file with log in the platform default charset, creating missing parent
	 * directories first. Returns false if opening or writing throws; a failed close is ignored.
	 */
	public static boolean writeLog(String log, File file) {
		BufferedOutputStream out = null;
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(log.getBytes());
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					;
				}
			}
		}
		return true;
	}

	public static Bitmap bitmapFitSize(Bitmap bmp, int maxLongSide) {
		return null;
	}

	/**
	 * Logs each top-level key and value at debug level; nested values print through toString, and
	 * a key that fails to read is skipped.
	 */
	public static void DumpJSONObject(JSONObject jsonobj) {
		String key = null;
		Iterator<String> iter = jsonobj.keys();
		while (iter.hasNext()) {
			key = iter.next();
			Object obj = null;
			try {
				obj = jsonobj.get(key);
				Log.d(TAG, key + ":" + obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap, which the caller then shares; any other drawable
	 * is drawn into a new ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Decodes with the platform default charset and returns null on IOException, such as a missing
	 * asset.
	 */
	public static String readAssetFile(Context ctx, String szName) {
		String fileContent = null;
		try {
			InputStream in = ctx.getAssets().open(szName);
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			in.close();
			fileContent = new String(buffer);
		} catch (IOException e) {
			fileContent = null;
		}
		return fileContent;
	}
}
