/*
 * Shows a DatePickerDialog preset from the year, month and day stored by newInstance, filling
 * fields left at 0 from the current date, and passes the chosen date to _listener after dismissing
 * itself. The listener is a field set by setDatePickerFragmentListener and is not kept in the
 * arguments.
 */
package com.talvetix.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
{
    public DatePickerFragmentListener _listener;

    public interface DatePickerFragmentListener
    {
        public void onDateSet(int year, int month, int day);
    }

    public static DatePickerFragment newInstance(int titleResourceId, int year, int month, int day)
    {
        DatePickerFragment result = new DatePickerFragment();

        Bundle args = new Bundle(4);
        args.putInt("titleResource", titleResourceId);
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);

        result.setArguments(args);
        return result;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        int titleResourceId = args.getInt("titleResource");
        int year = args.getInt("year");
        int month = args.getInt("month");
        int day = args.getInt("day");

        // Use the current date for any field left at 0
        final Calendar c = Calendar.getInstance();
        // E.g. newInstance(0, 0, 0, 0) opens on today, while a nonzero year with month 0 keeps
        // January and still takes today's day of month.
        if (year == 0) year = c.get(Calendar.YEAR);
        // The month is zero-based, as in `Calendar` and `DatePicker`, so 0 is January; it means
        // this month only when the year is left at 0 too.
        if (month == 0 && args.getInt("year") == 0) month = c.get(Calendar.MONTH);
        if (day == 0) day = c.get(Calendar.DAY_OF_MONTH);

        Context context;
        // Wraps the context only when a theme was set on the fragment.
        if (getTheme() == 0) context = getContext();
        else context = new androidx.appcompat.view.ContextThemeWrapper(getContext(), getTheme());
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog result = new DatePickerDialog(context, this, year, month, day);
        // With title id 0 no title is set here.
        if (titleResourceId != 0) result.setTitle(titleResourceId);

        return result;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // The month passed on is zero-based, as the picker reports it; dismiss runs first, so the
        // listener sees the dialog already closing.
        dismiss();
        if (null != _listener) _listener.onDateSet(year, month, day);
    }

    public void setDatePickerFragmentListener(DatePickerFragmentListener listener)
    {
        _listener = listener;
    }
}
