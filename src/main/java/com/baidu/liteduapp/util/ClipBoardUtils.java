/*
 * Copies plain text to the system clipboard, and reads back the text of the first item of the
 * current primary clip; both look up the clipboard service from the given context.
 */
package com.baidu.liteduapp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardUtils {

    public static void copy(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", text);
        cmb.setPrimaryClip(myClip);
    }


    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only item 0 is read, so any further items in the clip are ignored.
        ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
        return item.getText().toString();
    }
}
