/*
 * Edits a single string passed in as the "text" extra, optionally showing a "hint" extra beneath
 * the title. The save button in the title bar returns the edited string under the same "text" key
 * with RESULT_OK and closes the screen.
 */
package com.tortavex.wuliao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.ui.widget.BaseActivity;
import com.xd.sdk.utils.UIUtils;

public class EditTextActivity extends BaseActivity {

	private EditText mEtText;
	private TextView mTvHint;
	/**
	 * The result travels back to the caller's onActivityResult as the "text" extra, matching the
	 * key used for input.
	 */
	private View.OnClickListener saveOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent data=new Intent();
			data.putExtra("text", mEtText.getText().toString());
			setResult(RESULT_OK,data);
			exit();
		}
	} ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContainerView(R.layout.edit_text, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mEtText = (EditText) findViewById(R.id.et_text);
		mTvHint = (TextView) findViewById(R.id.tv_hint);
		String text=getIntent().getStringExtra("text");
		mEtText.setText(text);
		String hint=getIntent().getStringExtra("hint");
		// Without a hint, the hint view keeps whatever visibility the layout gives it.
		if(hint!=null){
			mTvHint.setText(hint);
			mTvHint.setVisibility(View.VISIBLE);
		}
		// Selects all of the initial text so typing replaces it. The "text" extra is required here
		// because its length is read.
		mEtText.setSelection(0,text.length() );
		setTitleRightButton("保存", saveOnClickListener);
		setTitleLeftButtonToBack();
		// The soft keyboard is requested 50 ms later instead of directly inside onCreate.
		delayedRun(new Runnable() {
			@Override
			public void run() {
				UIUtils.showInput(mEtText);
			}
		}, 50);
	}

}
