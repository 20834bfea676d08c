package com.tortavex.wuliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortavex.wuliao.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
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
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.init(app);
        System.out.println("server: " + AppConfig.URL_SERVER);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            System.out.println("first run: guide screen");
            screen = start(next);
            screen.findViewById(R.id.tv_start).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
        Activity main = start(next);
        System.out.println("screen: " + main.getClass().getName());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_layout_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            System.out.println("tab " + i + ": " + tab.getText() + (tab.isChecked() ? " (shown)" : ""));
        }
        List<String> rows = new ArrayList<String>();
        long end = System.currentTimeMillis() + 15000;
        int settled = 0;
        while (settled < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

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
