/*
 * Asks the user for a line of text in an alert dialog and reports the outcome to a listener.
 * Callers build it with newInstance, optionally chain setConfigurator and setListener, and then
 * show it. onCreateDialog inflates the text field, lets the configurator adjust it, and adds
 * buttons, title and message from the arguments. The positive button passes the text to
 * onTextDialogComplete. The negative button and cancellation report onTextDialogCancelled, with
 * the text only from the negative button and only when the listener implements
 * TextDialogFragmentListener2, which also receives the optional neutral button.
 */
package com.talvetix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.talvetix.kzth.R;

public class TextDialogFragment extends DialogFragment {
	public interface TextDialogFragmentListener {
		void onTextDialogComplete(TextDialogFragment dialog, String text);
		void onTextDialogCancelled(TextDialogFragment dialog);
	}
	
	public interface TextDialogFragmentListener2 extends TextDialogFragmentListener {
		// use instead of onTextDialogCancelled(TextDialogFragment dialog)
		void onTextDialogCancelled(TextDialogFragment dialog, String text);
		void onTextDialogNeutral(TextDialogFragment dialog, String text);
	}
	
	
	public interface TextDialogConfigurator {
		void onConfigureTextDialog(TextDialogFragment dialog, EditText textField);
	}
	
	/**
	 * The configurator and listener live only in these fields, not in the arguments, so a
	 * recreated fragment has neither until they are set again.
	 */
	public TextDialogConfigurator _configurator;
	public TextDialogFragmentListener _listener;
	public EditText _textField;
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		// Cancelling calls the one-argument form even for a TextDialogFragmentListener2, so such
		// listeners still need it implemented.
		if (_listener != null) {
			_listener.onTextDialogCancelled(this);
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		
		Context context;
		if (getTheme() == 0) {
			context = getContext();
		} else {
			context = new ContextThemeWrapper(getContext(), getTheme());
		}
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		_textField = (EditText)layoutInflater.inflate(R.layout.text_dialog_fragment, null);
		
		// Runs before the field is placed in the dialog, so hints, input types or initial text set
		// here are in place when the dialog is built.
		if (_configurator != null) {
			_configurator.onConfigureTextDialog(this, _textField);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setView(_textField)
			.setNegativeButton(arguments.containsKey("neg") ? arguments.getInt("neg") : android.R.string.cancel, new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null listener fails the instanceof test and then the null check, so
					// nothing is called.
					if (_listener instanceof TextDialogFragmentListener2) {
						((TextDialogFragmentListener2)_listener).onTextDialogCancelled(TextDialogFragment.this, _textField.getText().toString());
					} else if (_listener != null) {
						_listener.onTextDialogCancelled(TextDialogFragment.this);
					}
				}
			})
			.setPositiveButton(arguments.containsKey("pos") ? arguments.getInt("pos") : android.R.string.ok, new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (_listener != null) {
						_listener.onTextDialogComplete(TextDialogFragment.this, _textField.getText().toString());
					}
				}
			});
		
		// Neither factory sets "neu", so the neutral button appears only if the caller adds a
		// nonzero resource to the arguments.
		if ((arguments.containsKey("neu")) && (arguments.getInt("neu") != 0)) {
			builder.setNeutralButton(arguments.getInt("neu"), 
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// With a plain TextDialogFragmentListener, neutral clicks are ignored.
							if (_listener instanceof TextDialogFragmentListener2) {
								((TextDialogFragmentListener2)_listener).onTextDialogNeutral(TextDialogFragment.this, _textField.getText().toString());
							}
						}
					});
		}
		
		// A title resource takes precedence over a title string; the message follows the same
		// rule.
		if (arguments.containsKey("title")) {
			builder.setTitle(arguments.getInt("title"));
		} else if (arguments.containsKey("titleString")) {
			builder.setTitle(arguments.getString("titleString"));
		}
		
		if (arguments.containsKey("message")) {
			builder.setMessage(arguments.getInt("message"));
		} else if (arguments.containsKey("messageString")) {
			builder.setMessage(arguments.getString("messageString"));
		}
		
		Dialog dialog = builder.create();
		// A missing "ssi" reads as false; when true, the keyboard is shown as soon as the dialog
		// window gets focus.
		if ((arguments.getBoolean("ssi")) && (dialog.getWindow() != null)) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		
		return dialog;
	}
	
	
	public TextDialogFragment setConfigurator(TextDialogConfigurator configurator) {
		this._configurator = configurator;
		return this;
	}
	
	public TextDialogFragment setListener(TextDialogFragmentListener listener) {
		this._listener = listener;
		return this;
	}
	
	
	/**
	 * Sets only a title string, so the buttons fall back to the system OK and Cancel labels and no
	 * message is shown.
	 */
	public static TextDialogFragment newInstance(String title) {
		TextDialogFragment fragment = new TextDialogFragment();
		Bundle args = new Bundle(1);
		
		args.putString("titleString", title);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static TextDialogFragment newInstance(int title, int message, int okLabel, int cancelLabel) {
		TextDialogFragment fragment = new TextDialogFragment();
		Bundle args = new Bundle(4);
		
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("pos", okLabel);
		args.putInt("neg", cancelLabel);
		
		fragment.setArguments(args);
		
		return fragment;
	}
}
