/*
 * A small clickable tag label: grey 10 sp single-line centred text over the tag drawable. Both
 * constructors run the same setup, so tags built in code and from XML look alike.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.xd.sdk.utils.ScreenScal;

public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
		initUI(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	private void initUI(Context ctx) {
		setTextSize(10);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.parseColor("#999999"));
		setBackgroundResource(R.drawable.tag);
		setClickable(true);
		// Left padding is 7 dip and right padding 1 dip, converted to pixels by ScreenScal.
		setPadding(ScreenScal.dip2px(7), 0, ScreenScal.dip2px(1), 0);
	}
}
