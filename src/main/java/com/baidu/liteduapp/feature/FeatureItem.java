/*
 * Data holder for one feature: an id, a picture-type flag that defaults to JPEG, a class
 * reference, and paired Chinese and English names and display names.
 */
package com.baidu.liteduapp.feature;

import android.content.Context;

import com.baidu.liteduapp.util.DeviceInfo;

public class FeatureItem {
	public int id ; 
	private String chName ;
	private String enName ;
	public static final int PICTYPE_JEPG = 0 ;
	public static final int PICTYPE_BMP  = 1 ;
	public int pictype = PICTYPE_JEPG ;
	public Class<?> clazz;
	private String displayChName ;
	private String displayEnName ;
	
	public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
	public String getEnName() {
		return enName;
	}
	public void setEnName(String enName) {
		this.enName = enName;
	}
	
	public String getDisplayChName() {
		return displayChName;
	}
	public void setDisplayChName(String displayChName) {
		this.displayChName = displayChName;
	}
	public String getDisplayEnName() {
		return displayEnName;
	}
	public void setDisplayEnName(String displayEnName) {
		this.displayEnName = displayEnName;
	}
	//according to the language of the phone, get the name of display 
	public String getDisplayName(Context context){
		// The choice is between the display names only. If the chosen one was never set this
		// returns null, and chName or enName are not used as a fallback.
		return DeviceInfo.isEnglish(context) ? displayEnName : displayChName ;
	}
	
	
	
}
