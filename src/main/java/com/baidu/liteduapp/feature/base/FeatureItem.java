/*
 * Describes one feature entry: its id, the class to launch, internal and display names in Chinese
 * and English, and the picture format it takes.
 */
package com.baidu.liteduapp.feature.base;

import android.content.Context;

import com.baidu.liteduapp.util.DeviceInfo;

public class FeatureItem {
	private String chName;
	private String enName;
	private String displayChName;
	private String displayEnName;
	public int id;

	public String getChName() {
		return chName;
	}

	public String getEnName() {
		return enName;
	}

	/**
	 * Returns the English display name when DeviceInfo.isEnglish reports English for the context,
	 * otherwise the Chinese one; registered entries put a line break in the Chinese one.
	 */
	public String getDisplayName(Context context) {
		if(DeviceInfo.isEnglish(context)){
			return displayEnName;
		}else {
			return displayChName;
		}
	}

	public String getDisplayChName() {
		return displayChName;
	}

	public String getDisplayEnName() {
		return displayEnName;
	}

	public void setChName(String chName) {
		this.chName = chName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public void setDisplayChName(String displayChName) {
		this.displayChName = displayChName;
	}

	public void setDisplayEnName(String displayEnName) {
		this.displayEnName = displayEnName;
	}

	public Class<?> clazz;

	/**
	 * Stays 0, which is PICTYPE_JEPG, for any item that never sets it.
	 */
	public int pictype;

	public static final int PICTYPE_JEPG = 0;
	public static final int PICTYPE_BMP= 1;
	
}
