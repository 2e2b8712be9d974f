/*
 * Reads the bundled "channel" asset as one string, with its lines joined and the line breaks
 * dropped.
 */
package com.baidu.liteduapp.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ChannelReader {
	
	public static String readChannel(Context context) {
		return readAsset(context, "channel");
	}
	
	/**
	 * Lines are joined with no separator, so "a\nb" becomes "ab". Any failure, such as a missing
	 * asset, is printed, and the method returns whatever was read so far, "" if nothing was.
	 */
	private static String readAsset (Context context, String fileName) {
		String ret = "";
		
		try (InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            
            while (( line = bufReader.readLine()) != null) {
            	ret += line;
            	
            }
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
        
		return ret;
	}
	
}
