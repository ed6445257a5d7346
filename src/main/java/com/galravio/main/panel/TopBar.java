/*
 * Builds a horizontal bar in code with a back button, a title that takes the remaining width, and
 * a right button, and forwards clicks to one TopBarClickListener. The static setUp covers the
 * common case for an activity: it sets the given title, hides the right button and makes the left
 * button finish the activity.
 */
package com.galravio.main.panel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.banggu.R;

/**
 * 顶部条：左边返回按钮、标题、右边按钮
 */
public class TopBar extends LinearLayout implements View.OnClickListener {
	Button leftButton, rightButton;
	TextView titleText;
	TopBarClickListener listener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.wb_bg_messagebubble_green_across);
		leftButton = new Button(context);
		leftButton.setText(R.string.back);
		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(20);
		rightButton = new Button(context);
		rightButton.setText(R.string.call);
		addView(leftButton);
		addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightButton);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	/** 界面的顶部条：标题，无右边按钮，左边按钮关闭界面 */
	public static TopBar setUp(final Activity activity, int includeId, int titleRes) {
		// The bar is looked up inside the included layout with the given id, so that include must
		// contain a TopBar with id topBar.
		TopBar topBar = (TopBar) activity.findViewById(includeId).findViewById(R.id.topBar);
		topBar.setTitleText(titleRes);
		// INVISIBLE, unlike GONE, keeps the button's space in the row.
		topBar.setRightVisibility(View.INVISIBLE);
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void leftBtnClick() {
				activity.finish();
			}

			@Override
			public void rightBtnClick() {
			}
		});
		return topBar;
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setRightVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setRightBackgroundResource(int resId) {
		rightButton.setBackgroundResource(resId);
	}

	public void setTopBarClickListener(TopBarClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until a listener is set; any click that is not on the left button
		// goes to rightBtnClick.
		if (listener == null)
			return;
		if (v == leftButton)
			listener.leftBtnClick();
		else
			listener.rightBtnClick();
	}
}
