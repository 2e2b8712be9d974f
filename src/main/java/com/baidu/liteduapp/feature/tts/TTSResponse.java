/*
 * Holds the text content of a text-to-speech response in one public field.
 */
package com.baidu.liteduapp.feature.tts;

public class TTSResponse {

	public String content;
}
