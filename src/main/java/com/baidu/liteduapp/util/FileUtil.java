/*
 * File helpers for deleting a directory's contents recursively, creating directories, and writing
 * bytes to a timestamp-named file. Errors are printed rather than thrown, so callers get no signal
 * of failure.
 */
package com.baidu.liteduapp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	
	private static final String TAG = FileUtil.class.getSimpleName();
	
	/**
	 * Deletes everything under the given directory but keeps the directory itself. A plain file or
	 * a missing path gives a null listing, and nothing is removed. Subdirectories are emptied
	 * first because File.delete only removes empty ones.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    File[] files = fileOrDirectory.listFiles();
	    
	    if (files != null) {
	    	for (File child : files) {
		    	if (child.isDirectory()) {
		    		deleteRecursive(child);
		    		try {
		    			child.delete();
		    		} catch (Exception ex) {
		    			ex.printStackTrace();
		    		}
		    	} else {
		    		if (child.exists()) {
		    			// listFiles returns null for a plain file, so this call does nothing; the
		    			// delete below removes the file.
		    			deleteRecursive(child);
		    			try {
		    				child.delete();
		    			} catch (Exception ex) {
			    			ex.printStackTrace();
			    		}
		    		}
		    		
		    	}
		     }
	    }
	}
	
	/**
	 * mkdirs also creates any missing parents; an existing path is left as it is.
	 */
	public static void makeDirs(String path) {
		
		try {
			File directory = new File(path);
		
			if (!directory.exists()) {
				directory.mkdirs();
				Log.d(TAG, "mkdir : " + directory);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void saveBytes(byte[] bytes, String path, String extFileName) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is a 14-digit second-resolution local timestamp followed by the suffix, such as
		// ".jpg". Two saves to the same directory within one second get the same name, and the
		// second overwrites the first.
		String fileName = sdf.format(date) + extFileName;
				
		File directory = new File(path);
		
		if (!directory.exists()) {
			// mkdir creates only the last level; if a parent is missing, the write below fails
			// with an IOException that is printed.
			directory.mkdir();
		}
		
		File saveFile = new File(directory, fileName);
		
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			fos.write(bytes);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A null or empty path is ignored.
	 */
	public static void deletePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			deleteRecursive(new File(path));
		}
	}
	
}
