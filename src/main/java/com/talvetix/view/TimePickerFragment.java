/*
 * Shows the platform time picker preset to a given time and passes the chosen hour and minute to a
 * listener. newInstance stores the title, hour and minute in the arguments, and onCreateDialog
 * reads them back. Any value that is missing or equal to -1 falls back to the current time. 12- or
 * 24-hour display comes from an optional "twentyFourHourMode" argument or, failing that, from the
 * device setting.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	public interface TimePickerFragmentListener {
		void onTimeSet(int hour, int minute);
	}
	
	/**
	 * Set through the setter only and not saved in the arguments, so a recreated fragment reports
	 * nothing until it is set again.
	 */
	public TimePickerFragmentListener _listener;
	
	public static TimePickerFragment newInstance(int titleResource, int hour, int minute) {
		TimePickerFragment fragment = new TimePickerFragment();
		Bundle args = new Bundle(3);
		
		args.putInt("titleResource", titleResource);
		args.putInt("hour", hour);
		args.putInt("minute", minute);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int titleResource = args.getInt("titleResource");
		int hour, minute;
		
		if (args.containsKey("hour")) {
			hour = args.getInt("hour");
		} else {
			hour = -1;
		}
		
		if (args.containsKey("minute")) {
			minute = args.getInt("minute");
		} else {
			minute = -1;
		}
		
		final Calendar c = Calendar.getInstance();
		
		// -1 marks a value to take from now, so newInstance(t, -1, 30) at 14:05 presets 14:30.
		if (hour == -1) {
			hour = c.get(Calendar.HOUR_OF_DAY);
		}
		
		if (minute == -1) {
			minute = c.get(Calendar.MINUTE);
		}
		
		
		Context context;
		if (getTheme() == 0) {
			context = getContext();
		} else {
			context = new ContextThemeWrapper(getContext(), getTheme());
		}
		
		boolean is24h;
		// Neither the factory nor this class puts this key, so it takes effect only if the caller
		// adds it to the arguments.
		if (args.containsKey("twentyFourHourMode")) {
			is24h = args.getBoolean("twentyFourHourMode");
		} else {
			is24h = DateFormat.is24HourFormat(context);
		}
		
		TimePickerDialog dialog = new TimePickerDialog(context, this, hour, minute, is24h);
		
		// A title resource of 0 leaves the dialog's default title in place.
		if (titleResource != 0) {
			dialog.setTitle(titleResource);
		}
		
		return dialog;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// The fragment is dismissed before the listener runs, so the listener sees the picker
		// already closing.
		dismiss();
		
		if (_listener != null) {
			_listener.onTimeSet(hour, minute);
		}
	}
	
	public void setTimePickerFragmentListener(TimePickerFragmentListener listener) {
		_listener = listener;
	}
}
