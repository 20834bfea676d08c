package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.UIUtils;

/**
 * First-run guide, opened by the splash screen after a new version is installed. The start button
 * marks the version as seen and opens the main screen.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreferences().setNewVersionLoaded();
                startMain();
            }
        });
    }

    private void startMain() {
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        UIUtils.activityTransitionAnim(this);
        exit();
    }
}
