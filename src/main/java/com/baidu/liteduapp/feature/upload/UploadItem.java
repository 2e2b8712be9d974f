/*
 * One recognition record: ids, feature name, image URL, timestamp and result text.
 */
package com.baidu.liteduapp.feature.upload;

public class UploadItem {

	public String uid;
	public String id;
	public String feturename;
	public String imageurl;//jpeg 或 bmp 图片上传后的url
	public String timestamp;
	public String result;
	
}
