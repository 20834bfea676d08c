/*
 * Runs the app's launch under Robolectric: the first start goes from the splash screen to the
 * guide, whose start button opens the main screen with four tabs, and a later start skips the
 * guide. Both starts share one test because the second relies on state the first left behind.
 */
package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.tortavex.wuliao.ui.GuideActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

    private static Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets two seconds pass so the splash screen has started its next screen before that
        // screen is read.
        Robo.idle(2000);
        return Robo.nextScreen(splash);
    }

    @Test
    public void firstRunGoesThroughTheGuideAndLaterStartsGoStraightToMain() {
        assertNotNull(WuLiaoApplication.getAPI());
        GuideActivity guide = Robo.startScreen(GuideActivity.class, afterSplash()).get();
        guide.findViewById(R.id.tv_start).performClick();
        MainActivity main = Robo.startScreen(MainActivity.class, guide).get();
        assertEquals(4, ((RadioGroup) main.findViewById(R.id.main_layout_tabs)).getChildCount());

        // This second start comes after the guide was completed above, so it must open
        // MainActivity directly.
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
