package com.baidu.liteduapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.liteduapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1: the host starts the app from its launcher; the welcome screen moves on to the main
 * screen, which shows the five features. Also the README's start command: it prints what the
 * screen shows and saves a screenshot to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithFiveFeatures() throws Exception {
        assertTrue(DuEyeApplication.getInstance() != null);
        AppRunner.useServer();
        Activity main = AppRunner.startApp();
        assertSame(MainActivity.class, main.getClass());

        GridView grid = main.findViewById(R.id.grid);
        assertEquals(5, grid.getAdapter().getCount());
        String[] names = {"通用\n识别", "人脸\n识别", "钱币\n识别", "文字\n识别", "远程\n协助"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        System.out.println(AppRunner.describe(main));
        AppRunner.screenshot(main, "main.png");
    }
}
