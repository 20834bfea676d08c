package com.tortavex.wuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.tortavex.wuliao.ui.GuideActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartTest {

    static Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTheGuideAndLaterStartsGoStraightToMain() {
        assertNotNull(WuLiaoApplication.getAPI());
        Intent guideIntent = afterSplash();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.tv_start).performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertEquals(4, ((RadioGroup) main.findViewById(R.id.main_layout_tabs)).getChildCount());

        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
