/*
 * Shows a dialog with a date picker and a 24-hour time picker, and reports the choice through
 * OnTimePikerCallBack once the dialog closes.
 */
package com.galravio.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.galravio.banggu.R;

import java.util.Locale;

/**
 * 日期时间选择
 */
public class MyTimeWheel {
	Context context;

	public interface OnTimePikerCallBack {
		/** 选中的时间"yyyy-MM-dd HH:mm:ss"；取消时为null */
		void callBack(String time);
	}

	public MyTimeWheel(Context context) {
		this.context = context;
	}

	public void showTimePiker(final OnTimePikerCallBack callBack) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		// A one-element array lets the button listener pass the result to the dismiss listener; it
		// stays null unless the positive button is pressed.
		final String[] time = new String[1];
		new AlertDialog.Builder(context).setView(scroll)
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months start at 0, hence the +1; seconds are always written
						// as 00.
						time[0] = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
					}
				}).setNegativeButton(R.string.exit, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismiss follows either button or a back press, so the callback is called
						// once per dialog, with null when the dialog is cancelled.
						callBack.callBack(time[0]);
					}
				}).show();
	}
}
