/*
 * Adds nothing to ImageData and reuses its item list and paging as a separate type.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

public class FaceData extends ImageData {
}
