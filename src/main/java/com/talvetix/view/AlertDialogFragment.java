/*
 * Builds a themed AlertDialog from settings that the newInstance factories put in the arguments
 * Bundle, so onCreateDialog can rebuild it from those arguments alone. Each button forwards its
 * click to _listener and a cancel goes to _cancelListener; both are plain fields set through the
 * setters, not stored in the arguments, so they must be set on each instance, and a click with no
 * listener set does nothing beyond the dialog's own handling.
 */
package com.talvetix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AlertDialogFragment
        extends DialogFragment
{
    public interface AlertDialogFragmentListener
    {
        public void onAlertDialogPositiveButton(AlertDialogFragment dialog);
        public void onAlertDialogNegativeButton(AlertDialogFragment dialog);
        /**
         * The neutral button is optional, so implementers may skip this method; by default the
         * click just dismisses the dialog.
         */
        default public void onAlertDialogNeutralButton(AlertDialogFragment dialog)
        {
            dialog.dismiss();
        }
    }

    public interface AlertDialogFragmentCancelListener
    {
        public void onCancelled(AlertDialogFragment dialog);
    }

    public AlertDialogFragmentListener  _listener;
    public AlertDialogFragmentCancelListener _cancelListener;

    public void setAlertDialogFragmentListener(AlertDialogFragmentListener listener)
    {
        _listener = listener;
    }

    public void setAlertDialogFragmentCancelListener(AlertDialogFragmentCancelListener listener)
    {
        _cancelListener = listener;
    }

    /**
     * Title id 0 yields no title, because onCreateDialog sets a title resource only when it is
     * nonzero.
     */
    public static AlertDialogFragment newInstance(int messageId, boolean showCancel)
    {
        return AlertDialogFragment.newInstance(0,
                                               messageId,
                                               showCancel);
    }

    /**
     * No button resources are stored here, so the positive button falls back to OK and, when
     * showCancel is true, the negative one to the platform Cancel string.
     */
    public static AlertDialogFragment newInstance(int titleId, int messageId, boolean showCancel)
    {
        AlertDialogFragment result = new AlertDialogFragment();

        Bundle args = new Bundle(3);
        args.putInt("titleResource", titleId);
        args.putInt("messageResource", messageId);
        args.putBoolean("showCancel", showCancel);

        result.setArguments(args);
        return result;
    }

    /**
     * A null title and the absent titleResource key, read as 0, leave the dialog untitled.
     */
    public static AlertDialogFragment newInstance(String message, boolean showCancel)
    {
        return AlertDialogFragment.newInstance(null,
                                               message,
                                               showCancel);
    }

    public static AlertDialogFragment newInstance(String title,
                                                  String message,
                                                  boolean showCancel)
    {
        AlertDialogFragment result = new AlertDialogFragment();

        Bundle args = new Bundle(3);
        args.putString("titleString", title);
        args.putString("messageString", message);
        args.putBoolean("showCancel", showCancel);

        result.setArguments(args);
        return result;
    }

    /**
     * showCancel is not stored and reads as false, so a negative button appears only when
     * negativeButtonText is non-empty.
     */
    public static AlertDialogFragment newInstance(String message,
                                                  String positiveButtonText,
                                                  String negativeButtonText)
    {
        AlertDialogFragment result = new AlertDialogFragment();

        Bundle args = new Bundle(3);
        args.putString("messageString", message);
        args.putString("positiveString", positiveButtonText);
        args.putString("negativeString", negativeButtonText);

        result.setArguments(args);
        return result;
    }

    public static AlertDialogFragment newInstance(int titleId,
                                                  int messageId,
                                                  int positiveButtonTextId,
                                                  int negativeButtonTextId)
    {
        return newInstance(titleId,
                           messageId,
                           positiveButtonTextId,
                           negativeButtonTextId,
                           0);
    }

    public static AlertDialogFragment newInstance(int titleId,
                                                  int messageId,
                                                  int positiveButtonTextId,
                                                  int negativeButtonTextId,
                                                  int neutralButtonTextId)
    {
        AlertDialogFragment result = new AlertDialogFragment();

        Bundle args = new Bundle(5);
        args.putInt("titleResource", titleId);
        args.putInt("messageResource", messageId);
        // showCancel follows the negative id, e.g. passing 0 for negativeButtonTextId stores false
        // and the dialog gets no negative button.
        args.putBoolean("showCancel", negativeButtonTextId != 0);
        args.putInt("positiveResource", positiveButtonTextId);
        args.putInt("negativeResource", negativeButtonTextId);
        args.putInt("neutralResource", neutralButtonTextId);

        result.setArguments(args);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Each factory sets arguments; a fragment built without them fails here rather than
        // showing an empty dialog.
        if (null == args) throw new IllegalArgumentException("missing arguments");

        int titleResourceId = args.getInt("titleResource");
        String title = args.getString("titleString");
        int messageResourceId = args.getInt("messageResource");
        String message = args.getString("messageString");
        String positiveButtonText = args.getString("positiveString");
        String negativeButtonText = args.getString("negativeString");
        boolean showCancel = args.getBoolean("showCancel");
        // A missing key and an explicit 0 both end up as the platform OK string.
        int positiveButtonTextId = args.getInt("positiveResource", android.R.string.ok);
        if (positiveButtonTextId == 0) positiveButtonTextId = android.R.string.ok;

        Context context;
        // With no theme set on the DialogFragment the plain context is used; otherwise it is
        // wrapped so the builder picks up that theme.
        if (getTheme() == 0) context = getContext();
        else context = new androidx.appcompat.view.ContextThemeWrapper(getContext(), getTheme());
        if (null == context) throw new RuntimeException("missing context");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A non-empty button string wins over a resource id; an empty string counts as unset.
        if (positiveButtonText != null && !positiveButtonText.isEmpty())
        {
            builder.setPositiveButton(positiveButtonText,
                                      (dialog, id) ->
                                      {
                                          if (_listener != null)
                                              _listener.onAlertDialogPositiveButton(this);
                                      });
        }
        else
        {
            builder.setPositiveButton(positiveButtonTextId,
                                      (dialog, id) ->
                                      {
                                          if (_listener != null)
                                              _listener.onAlertDialogPositiveButton(this);
                                      });
        }

        // Title and message also prefer the string form; a resource id of 0 means none.
        if (title != null) builder.setTitle(title);
        else if (titleResourceId != 0) builder.setTitle(titleResourceId);

        if (message != null) builder.setMessage(message);
        else if (messageResourceId != 0) builder.setMessage(messageResourceId);

        if (negativeButtonText != null && !negativeButtonText.isEmpty())
        {
            builder.setNegativeButton(negativeButtonText,
                                      (dialog, id) ->
                                      {
                                          if (_listener != null)
                                              _listener.onAlertDialogNegativeButton(this);
                                      });
        }
        else if (showCancel)
        {
            // Used when showCancel holds and no negative string was given; without a
            // negativeResource key the platform Cancel string is shown.
            builder.setNegativeButton(args.getInt("negativeResource", android.R.string.cancel),
                                      (dialog, id) ->
                                      {
                                          if (_listener != null)
                                              _listener.onAlertDialogNegativeButton(this);
                                      });
        }

        // Only a nonzero neutralResource adds a neutral button, e.g. the four-id factory stores 0
        // and gets none.
        int neutralButtonId = args.getInt("neutralResource");
        if (neutralButtonId != 0)
        {
            builder.setNeutralButton(neutralButtonId,
                                     (dialog, id) ->
                                     {
                                         if (_listener != null)
                                             _listener.onAlertDialogNeutralButton(this);
                                     });
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Reports cancels such as the back button or an outside touch; a button click that
        // dismisses the dialog does not come here.
        if (null != _cancelListener) _cancelListener.onCancelled(this);
    }
}
