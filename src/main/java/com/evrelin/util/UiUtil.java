/*
 * Small UI helpers: money text formatting, a confirm dialog, and a date-then-time picker that
 * writes into a TextView. The picker chains two dialogs that share one Calendar. The date dialog's
 * callback stores the day and only then opens the time dialog. The time dialog's callback writes
 * the final text.
 */
package com.evrelin.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evrelin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UiUtil {
	
	/** Send time format written by showDateTimePicker, e.g. 2012-05-01 18:30. */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	
	/**
	 * Money text: at most 2 decimals, rounded half up, trailing zeros dropped, e.g. 35 gives "35",
	 * 28.5 gives "28.5" and 12.345 gives "12.35".
	 */
	public static String formatFloat(float value)
	{
		if(Float.isNaN(value) || Float.isInfinite(value))
		{
			// new BigDecimal cannot parse "NaN" or "Infinity", so these return Float's own text.
			return String.valueOf(value);
		}
		// Float.toString keeps the short decimal form (28.5, not 28.499999...) before rounding.
		BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP);
		// Values such as 0.004 or -0.001 round to zero at two decimals and are written as plain
		// "0".
		if(decimal.signum() == 0)
		{
			return "0";
		}
		return decimal.stripTrailingZeros().toPlainString();
	}
	
	/**
	 * Confirm button calls listener; the cancel button (R.string.button_cancel) only closes the
	 * dialog.
	 */
	public static void showComfirmDlg(Context context, String title, String message, String confirmText,
			DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(confirmText, listener);
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	/**
	 * A date picker, then a time picker; the result is written into textView as
	 * yyyy-MM-dd HH:mm. Both start from the time already in textView, or from now.
	 */
	public static void showDateTimePicker(final Context context, final TextView textView)
	{
		// Locale.US keeps digits and separators the same on every device, so the text this picker
		// writes parses back the next time it opens.
		final SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		final Calendar calendar = Calendar.getInstance();
		try
		{
			// Empty or differently formatted text throws a ParseException, which is caught below,
			// and both pickers then start from the current time.
			Date current = format.parse(textView.getText().toString());
			if(current != null)
			{
				calendar.setTime(current);
			}
		}
		catch(Exception e)
		{
			// empty or other text: start from now
		}
		
		DatePickerDialog datedialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			// Some Android versions call onDateSet twice (button and dismiss); only the first opens the time picker.
			private boolean m_handled = false;
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(m_handled)
				{
					return;
				}
				// The flag belongs to this listener object, so each showDateTimePicker call starts
				// unhandled.
				m_handled = true;
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Opens at the calendar's hour and minute; the final true gives a 24-hour picker,
				// matching HH in the format.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						textView.setText(format.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datedialog.show();
	}
}
