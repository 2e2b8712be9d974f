/*
 * Mutable holder for one piece of text handed to TtsCallback.onTTSPlay.
 */
package com.baidu.liteduapp.service;

public class TtsText{
	public String text;
}
