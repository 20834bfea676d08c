/*
 * Boots the app from its launcher intent under Robolectric with storage mounted and prints what a
 * user would first see; it asserts nothing. It starts SplashActivity, idles 2000 ms and follows
 * the next started screen, passing through GuideActivity when that comes first, then opens
 * MainActivity. Finally it prints each tab and the Wan list titles once they have stopped
 * changing.
 */
package com.tortavex.wuliao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortavex.wuliao.ui.GuideActivity;
import com.tortavex.wuliao.ui.MainActivity;
import com.tortavex.wuliao.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone would (README: the start command): the Application and the launcher
 * activity from the manifest, with a connected network and mounted storage, against the stand-in
 * server; goes past the splash and the first-run guide and prints what the main screen shows.
 */
@RunWith(AppTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Robo.mountStorage();
        System.out.println("server: " + AppConfig.URL_SERVER);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robo.startScreen(SplashActivity.class, launch).get();
        Robo.idle(2000);
        Intent next = Robo.nextScreen(screen);
        // The guide appears on a first run; its start button then leads to the screen opened next.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            System.out.println("first run: guide screen");
            screen = Robo.startScreen(GuideActivity.class, next).get();
            screen.findViewById(R.id.tv_start).performClick();
            next = Robo.nextScreen(screen);
        }
        MainActivity main = Robo.startScreen(MainActivity.class, next).get();
        System.out.println("screen: " + main.getClass().getName());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_layout_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            System.out.println("tab " + i + ": " + tab.getText() + (tab.isChecked() ? " (shown)" : ""));
        }
        List<String> rows = new ArrayList<String>();
        // Polls for at most 15 seconds, idling the app and sleeping the real thread so network
        // replies can land. settled counts polls in a row that found at least one title, and an
        // empty poll resets it to zero. The loop ends after 10 non-empty polls, about a second of
        // them, or at the deadline.
        long end = System.currentTimeMillis() + 15000;
        int settled = 0;
        while (settled < 10 && System.currentTimeMillis() < end) {
            Robo.idle(50);
            Thread.sleep(50);
            rows.clear();
            collect(main.getWindow().getDecorView(), rows);
            settled = rows.isEmpty() ? 0 : settled + 1;
        }
        System.out.println("Wan list, " + rows.size() + " rows shown:");
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }

    /**
     * Walks the view tree depth first and collects the text of every shown Wan title view in
     * layout order; hidden views are skipped, but their children are still visited.
     */
    private static void collect(View view, List<String> rows) {
        if (view.getId() == R.id.tv_wan_list_item_title && view.isShown()) {
            rows.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
