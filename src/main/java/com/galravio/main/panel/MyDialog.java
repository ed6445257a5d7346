/*
 * Builds a dialog without a window title, whose content is assembled in code: optional title,
 * optional message, optional custom view, then one row of buttons. Builder setters only record
 * values and return the builder for chaining. create lays these out in a vertical LinearLayout in
 * that fixed order. Each button's click goes to its listener together with the dialog and the
 * button's which constant.
 */
package com.galravio.main.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义对话框：标题、消息或内容视图、按钮
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		Context context;
		String title, message;
		View contentView;
		/** 每个按钮：{背景, 文字, 监听, which} */
		List<Object[]> buttons = new ArrayList<Object[]>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public Builder setPositiveButton(int bgRes, int textRes, DialogInterface.OnClickListener listener) {
			return addButton(bgRes, textRes, listener, DialogInterface.BUTTON_POSITIVE);
		}

		public Builder setNeutralButton(int bgRes, int textRes, DialogInterface.OnClickListener listener) {
			return addButton(bgRes, textRes, listener, DialogInterface.BUTTON_NEUTRAL);
		}

		public Builder setNegativeButton(int bgRes, int textRes, DialogInterface.OnClickListener listener) {
			return addButton(bgRes, textRes, listener, DialogInterface.BUTTON_NEGATIVE);
		}

		/**
		 * Buttons are kept in call order, so they appear left to right in the order they were set;
		 * calling the same setter twice adds two buttons.
		 */
		Builder addButton(int bgRes, int textRes, DialogInterface.OnClickListener listener, int which) {
			buttons.add(new Object[] { bgRes, textRes, listener, which });
			return this;
		}

		public Dialog create() {
			final MyDialog dialog = new MyDialog(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(24, 24, 24, 24);
			// Each part is added only when it is set, so an unset title or message takes no space.
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(20);
				layout.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setPadding(0, 16, 0, 16);
				layout.addView(messageView);
			}
			if (contentView != null)
				layout.addView(contentView);
			LinearLayout buttonLayout = new LinearLayout(context);
			for (final Object[] b : buttons) {
				Button button = new Button(context);
				button.setBackgroundResource((Integer) b[0]);
				button.setText((Integer) b[1]);
				// Clicking does not dismiss the dialog; the listener has to call dismiss if the
				// dialog should close.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((DialogInterface.OnClickListener) b[2]).onClick(dialog, (Integer) b[3]);
					}
				});
				// A width of zero with weight 1 gives every button an equal share of the row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(8, 8, 8, 8);
				buttonLayout.addView(button, params);
			}
			// The button row is added even when there are no buttons, as an empty layout.
			layout.addView(buttonLayout);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
