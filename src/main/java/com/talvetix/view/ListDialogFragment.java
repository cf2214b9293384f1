/*
 * Builds a list dialog in one of three modes read from the arguments: plain items, single choice
 * or multi choice. The fragment itself is the click listener for rows and buttons, and onClick
 * routes each click by button and mode to _listener, its ListDialogFragmentListener2 subtype, or
 * _multiChoiceListener. Selection state (_selectedItem, _selectedItems) lives in fields reset by
 * onCreateDialog and updated by the click callbacks, so those callbacks depend on onCreateDialog
 * having run.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ListDialogFragment
    extends DialogFragment
    implements DialogInterface.OnClickListener,
               DialogInterface.OnMultiChoiceClickListener
{
    // Use this instance of the interface to deliver action events
    public ListDialogFragmentListener  _listener;
    public ListDialogFragmentMultiChoiceListener _multiChoiceListener;
    /**
     * Set from the arguments in onCreateDialog and read by onClick to pick the callback.
     */
    public boolean _isMultiChoice;
    public boolean _isSingleChoice;
    /**
     * Checked index in single-choice mode, updated on every row tap.
     */
    public int _selectedItem;
    public boolean _closeOnSelection;
    /**
     * Checked indices in multi-choice mode, starting in array order and then appended as rows are
     * checked.
     */
    public ArrayList<Integer> _selectedItems;

    public static ListDialogFragment newInstance(int titleResourceId,
                                                 String[] items,
                                                 boolean showCancel)
    {
        ListDialogFragment result = new ListDialogFragment();

        Bundle args = new Bundle(3);
        args.putInt("titleResource", titleResourceId);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);

        result.setArguments(args);
        return result;
    }

    public static ListDialogFragment newMultiChoiceInstance(int titleResourceId,
                                                            String[] items,
                                                            boolean[] checkedItems,
                                                            boolean showCancel)
    {
        ListDialogFragment result = new ListDialogFragment();

        Bundle args = new Bundle(5);
        args.putInt("titleResource", titleResourceId);
        args.putStringArray("items", items);
        args.putBoolean("showCancel", showCancel);
        args.putBoolean("multiChoice", true);
        args.putBooleanArray("checkedItems", checkedItems);

        result.setArguments(args);
        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        Log.d("ListDialogFragment", "onCancel");
        super.onCancel(dialog);
    }

    // Each method passes the DialogFragment in case the host needs to query it.
    public interface ListDialogFragmentListener
    {
        void onListItemSelected(ListDialogFragment dialog, int item);
    }

    public interface ListDialogFragmentListener2
        extends ListDialogFragmentListener
    {
        void onListDialogPositiveButton(ListDialogFragment dialog);
        void onListDialogNegativeButton(ListDialogFragment dialog);
    }

    public interface ListDialogFragmentMultiChoiceListener
    {
        void onListItemsSelected(ListDialogFragment dialog, List<Integer> selectedItems);
    }

    public interface ListDialogCancelListener
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Order matters: the negative button goes only to a Listener2, and with a Listener2 the
        // positive button fires onListDialogPositiveButton before any mode check, so in
        // multi-choice mode such a listener gets that call instead of onListItemsSelected. Without
        // a Listener2, OK in multi mode reports _selectedItems, in single mode _selectedItem, and
        // in plain mode which is the tapped row index.
        if (which == Dialog.BUTTON_NEGATIVE)
        {
            if (_listener instanceof ListDialogFragmentListener2)
                ((ListDialogFragmentListener2)_listener).onListDialogNegativeButton(this);
        }
        else if ((_listener instanceof ListDialogFragmentListener2)
                && (which == Dialog.BUTTON_POSITIVE))
            ((ListDialogFragmentListener2)_listener).onListDialogPositiveButton(this);
        else if (_isMultiChoice)
        {
            // With no multi-choice listener set, OK just closes the dialog.
            if (_multiChoiceListener != null) _multiChoiceListener.onListItemsSelected(this, _selectedItems);
        }
        else if (_isSingleChoice)
        {
            if (null != _listener) _listener.onListItemSelected(this, _selectedItem);
        }
        else if (null != _listener) _listener.onListItemSelected(this, which);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Mode flags are read again on every creation; with neither key set the plain item list is
        // used, where a tap reports its index and closes the dialog.
        _isMultiChoice = args.getBoolean("multiChoice", false);
        _isSingleChoice = args.getBoolean("singleChoice", false);
        int titleResourceId = args.getInt("titleResource");
        int messageResourceId = args.getInt("messageResource");

        Log.d("ListDialogFragment", "onCreateDialog: multiChoice = " + _isMultiChoice);
        Context context;
        if (getTheme() == 0) context = getContext();
        else context = new androidx.appcompat.view.ContextThemeWrapper(getContext(), getTheme());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (_isMultiChoice)
        {
            boolean[] multiChoiceItems = args.getBooleanArray("checkedItems");
            String[] items = args.getStringArray("items");
            // Rebuilt on each creation from checkedItems, e.g. {false, true, true} gives [1, 2]; a
            // null array starts empty.
            _selectedItems = new ArrayList<Integer>(items == null ? 0 : items.length);

            if (multiChoiceItems != null)
            for (int i = 0; i < multiChoiceItems.length; ++i)
            {
                if (multiChoiceItems[i]) _selectedItems.add(i);
            }

            builder.setMultiChoiceItems(items,
                                        multiChoiceItems,
                                        this)
                   .setPositiveButton(android.R.string.ok, this);
        }
        else if (_isSingleChoice)
        {
            _selectedItem = args.getInt("checkedItem");
            _closeOnSelection = args.getBoolean("closeOnSelection");

            builder.setSingleChoiceItems(args.getStringArray("items"),
                                         _selectedItem,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Every tap records the row; with closeOnSelection it is reported and the
                        // dialog dismissed at once, otherwise the OK button added below reports it
                        // through onClick.
                        _selectedItem = which;

                        if (_closeOnSelection)
                        {
                            if (_listener != null) _listener.onListItemSelected(ListDialogFragment.this, which);
                            ListDialogFragment.this.dismiss();
                        }
                    }
                });

            if (!_closeOnSelection)
                builder.setPositiveButton(android.R.string.ok, this);
        }
        else builder.setItems(args.getStringArray("items"), this);

        // A nonzero resource id takes precedence over a string under title or message.
        if (titleResourceId != 0) builder.setTitle(titleResourceId);
        else if (args.containsKey("title")) builder.setTitle(args.getString("title"));

        if (messageResourceId != 0) builder.setMessage(messageResourceId);
        else if (args.containsKey("message")) builder.setMessage(args.getString("message"));

        // Set in this order, so a negativeResource key replaces the Cancel button and a
        // positiveResource key replaces the OK button added above.
        if (args.getBoolean("showCancel")) builder.setNegativeButton(android.R.string.cancel, this);
        if (args.containsKey("positiveResource")) builder.setPositiveButton(args.getInt("positiveResource"), this);
        if (args.containsKey("negativeResource")) builder.setNegativeButton(args.getInt("negativeResource"), this);

        Dialog result = builder.create();
        // Taps outside the dialog do not cancel it.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    /**
     * Pass a ListDialogFragmentListener2 to also receive positive and negative button clicks.
     */
    public void setListDialogFragmentListener(ListDialogFragmentListener listener)
    {
        _listener = listener;
    }

    public void setListDialogFragmentMultiChoiceListener(ListDialogFragmentMultiChoiceListener listener)
    {
        _multiChoiceListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // The Integer cast makes remove drop that value rather than the element at that index,
        // e.g. unchecking row 3 in [1, 3] leaves [1].
        if (isChecked) _selectedItems.add(which);
        else _selectedItems.remove((Integer)which);
    }
}
