/*
 * Static helpers that prepare data for upload and local storage. They find the device's first
 * non-loopback IPv4 address, Base64-encode files and JPEG-compressed bitmaps, and turn bitmaps or
 * rectangles into byte masks. Each mask goes to MaskEncode.getMaskByteEncoded, and its output is
 * Base64-encoded. The two fit-inside methods shrink an image to a target box, pass the result to
 * base64Encode or MaskEncode, and recycle only the copy they made. The file-reading helpers catch
 * I/O failures and return null, and writeLog returns false when opening or writing fails.
 * sIpAddress is the only state kept between calls.
 */
package com.baidu.idl.ocrapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.baidu.android.common.logging.Log;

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
	public static final int MAX_UPLOAD_BITMAP_WIDTH = 800;
	public static final int MAX_UPLOAD_BITMAP_HEIGHT = 800;

	public static String getUserAgent() {
		return System.getProperty("http.agent");
	}

	/**
	 * Only getIPAddress reads and writes this cache in the code here. Once it is non-null it is
	 * returned as is, so a later change of network address is not seen until it is set back to
	 * null.
	 */
	public static String sIpAddress = null;

	/**
	 * The first non-loopback IPv4 address found is cached in sIpAddress. If none is found or
	 * enumeration throws, "unknown" is returned and the cache stays null, so the next call
	 * enumerates again.
	 */
	public static String getIPAddress() {
		if (sIpAddress == null) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Loopback and IPv6 addresses are skipped. With several interfaces up, the
						// first IPv4 address the enumeration yields wins.
						if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
							String ip = inetAddress.getHostAddress();
							Log.d(TAG, "***** IP=" + ip);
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
	 * Reads the whole file and encodes it with NO_WRAP, so the result has no line breaks. An
	 * IOException yields null.
	 */
	public static String base64Encode(String url) {
		Log.d(TAG, url);
		String ret = null;
		try {
			ret = Base64.encodeToString(readFile(url), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String BmpInSampleAndBase64Encode(Bitmap bmp) {
		// Uses a 640x640 box, not the 800 MAX_UPLOAD constants.
		return BmpInSampleAndBase64Encode(bmp, 640, 640);
	}

	public static String BmpInSampleAndBase64Encode(Bitmap bmp, int objectwidth, int objectheight) {
		String result = null;
		if (bmp != null) {
			int bmpwidth = bmp.getWidth();
			int bmpheight = bmp.getHeight();
			if ((bmpheight <= 0) || (bmpwidth <= 0)) {
				return null;
			}
			// Taking the smaller ratio keeps the aspect ratio and fits both sides into the box. A
			// 1280x960 bitmap in a 640x640 box gives wscale 0.5 and hscale 0.667, so scale is 0.5
			// and the copy is 640x480. The int casts truncate the sizes.
			float hscale = (float) objectheight / bmpheight;
			float wscale = (float) objectwidth / bmpwidth;
			float scale;
			if (hscale < wscale) {
				scale = hscale;
			} else {
				scale = wscale;
			}
			// Only shrinks: a bitmap already inside the box (scale >= 1) is encoded at its own
			// size, and the caller's bitmap is never recycled here.
			if (scale < 1.0f) {
				Bitmap tempBmp = Bitmap.createScaledBitmap(bmp, (int) (bmpwidth * scale), (int) (bmpheight * scale),
						false);
				result = base64Encode(tempBmp);
				tempBmp.recycle();
			} else {
				result = base64Encode(bmp);
			}
		}
		return result;
	}

	public static String MaskInSampleAndRLE(Bitmap bmp) {
		return MaskInSampleAndRLE(bmp, 640, 640);
	}

	/**
	 * Same fit-inside scaling as BmpInSampleAndBase64Encode, but the pixels go through
	 * MaskEncode(Bitmap) instead of JPEG.
	 */
	public static String MaskInSampleAndRLE(Bitmap bmp, int objectwidth, int objectheight) {
		String result = null;
		if (bmp != null) {
			int bmpwidth = bmp.getWidth();
			int bmpheight = bmp.getHeight();
			if ((bmpheight <= 0) || (bmpwidth <= 0)) {
				return null;
			}
			float hscale = (float) objectheight / bmpheight;
			float wscale = (float) objectwidth / bmpwidth;
			float scale;
			if (hscale < wscale) {
				scale = hscale;
			} else {
				scale = wscale;
			}
			if (scale < 1.0f) {
				// With filter false, pixels are sampled without blending, so a pixel value of
				// exactly 0 is not mixed with its neighbours into a nonzero value.
				Bitmap tempBmp = Bitmap.createScaledBitmap(bmp, (int) (bmpwidth * scale), (int) (bmpheight * scale),
						false);
				result = MaskEncode(tempBmp);
				tempBmp.recycle();
			} else {
				result = MaskEncode(bmp);
			}

		}
		return result;
	}

	/**
	 * Sets pixels inside rect to -1 (all bits set) and the rest to 0, row-major with index y*width
	 * + x. Rows outside top..bottom keep Java's zeroed default. For width 4 and rect left 1, top
	 * 0, right 3, bottom 1, row 0 becomes 0, -1, -1, 0. rect must lie inside width x height, or
	 * writes spill into the next row or past the array end.
	 */
	public static String MaskEncode(Rect rect, int width, int height) {
		byte[] maskInformation = new byte[width * height];
		Log.d("TTT", " " + rect);
		for (int i = rect.top; i < rect.bottom; i ++) {
			int step = i * width;
			int j = 0;
			for (; j < rect.left; j ++) {
				maskInformation[step + j] = 0;
			}
			for (; j < rect.right; j ++) {
				maskInformation[step + j] = -1;
			}
			for (; j < width; j ++) {
				maskInformation[step + j] = 0;
			}
		}
		byte[] maskencode = MaskEncode.getMaskByteEncoded(maskInformation, width, height);
		Log.d("MaskEncode", "code maskencodelength : " + maskencode.length);
		String maskencoderesult = Base64.encodeToString(maskencode, Base64.NO_WRAP);
		Log.d("MaskEncode", "code maskencodelength : " + maskencoderesult.length());
		return maskencoderesult;
	}

	/**
	 * Opposite sense to the rectangle version: a pixel whose whole ARGB int is 0 becomes -1, and
	 * any other becomes 0. So transparent red 0x00FF0000 also gives 0. A null mask returns null.
	 */
	public static String MaskEncode(Bitmap mask) {
		String maskencoderesult = null;
		if (mask != null) {
			int width = mask.getWidth();
			int height = mask.getHeight();
			byte[] maskInformation = new byte[width * height];
			int[] pixels = new int[width * height];
			mask.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < maskInformation.length; i ++) {
				int alpha = pixels[i];
				if (alpha == 0) {
					maskInformation[i] = -1;
				} else {
					maskInformation[i] = 0;
				}
			}
			byte[] maskencode = MaskEncode.getMaskByteEncoded(maskInformation, width, height);
			Log.d("MaskEncode", "code maskencodelength : " + maskencode.length);
			maskencoderesult = Base64.encodeToString(maskencode, Base64.NO_WRAP);
			Log.d("MaskEncode", "code maskencodelength : " + maskencoderesult.length());
		}
		return maskencoderesult;
	}

	/**
	 * JPEG at quality 90 drops any alpha channel, and bmp must be non-null.
	 */
	public static String base64Encode(Bitmap bmp) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	private static byte[] readFile(String file) throws IOException {
		return readFile(new File(file));
	}

	/**
	 * 根据文件大小读文件
	 */
	private static byte[] readFile(File file) throws IOException {
		// readFully reads until the array is full and throws EOFException if the file ends early.
		// The finally block closes the handle on both paths.
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			long longlength = f.length();
			int length = (int) longlength;
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}

	/**
	 * Decodes as UTF-8 into a buffer sized from file.length(). Any exception, such as a missing
	 * file, is printed and null is returned; the stream is closed in every case.
	 */
	public static String readLog(File file) {
		BufferedInputStream in = null;
		byte[] buffer = new byte[(int) file.length()];
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			in.read(buffer, 0, buffer.length);
			return new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static boolean writeLog(String log, File file) {
		// getParentFile() is dereferenced before the try, so file needs a parent path. Missing
		// directories are created first.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// 写入文件
		BufferedOutputStream out = null;
		try {
			// Without append mode, each call replaces the file's contents, and getBytes() uses the
			// default charset. A failure to close is ignored and still returns true.
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(log.getBytes());
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	public static void DumpJSONObject(JSONObject jsonobj) {
		// Logs each top-level key with its value's toString(), so nested objects print as JSON
		// text. A key whose lookup fails is printed and skipped.
		Iterator<?> iter = jsonobj.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			try {
				Object obj = jsonobj.get(key);
				Log.d(TAG, key + ":" + obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable returns its own bitmap rather than a copy, so recycling the result
		// affects the drawable.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are rendered at their intrinsic size into a new ARGB_8888 bitmap. An
			// intrinsic width or height of -1 makes createBitmap throw.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 未实现，始终返回 null
	 */
	public static Bitmap bitmapFitSize(Bitmap bmp, int maxLongSide) {
		return null;
	}

    public static String readAssetFile(Context context, String fname) {
        String tContents = null;

        try {
            InputStream is = context.getAssets().open(fname);
            // available() sets the buffer size and a single read fills it. Bytes are decoded with
            // the default charset, and an IOException, such as a missing asset, yields null.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            tContents = new String(buffer);

        } catch (IOException e) {
        }
        return tContents;
    }

}
