/*
 * Shows a titled alert dialog holding a progress bar with a range of 0 to 100. newInstance stores
 * the title resource in the arguments, and onCreateDialog reads it from there. setIndeterminate
 * can be called before or after the dialog exists: before, the flag is kept and applied when the
 * bar is inflated; after, it goes straight to the bar.
 */
package com.talvetix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.talvetix.kzth.R;

public class ProgressDialogFragment extends DialogFragment {
	public interface ProgressDialogFragmentListener {
		
	}
	
	/**
	 * Stays null until onCreateDialog inflates the bar, which is why setIndeterminate checks it.
	 */
	public ProgressBar _progressBar;
	public final int _max = 100;
	public boolean _isIndeterminate = false;
	
	public static ProgressDialogFragment newInstance(int titleResource) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle(1);
		
		args.putInt("title", titleResource);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context;
		// A theme of 0 means no style was set; otherwise the context is wrapped so the inflated
		// bar and the dialog both use the fragment's theme.
		if (getTheme() == 0) {
			context = getContext();
		} else {
			context = new ContextThemeWrapper(getContext(), getTheme());
		}
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		
		// Inflated without a parent because the dialog supplies the container; the layout's root
		// must be a ProgressBar or the cast throws.
		_progressBar = (ProgressBar)layoutInflater.inflate(R.layout.progress_dialog_fragment, null);
		_progressBar.setMax(_max);
		_progressBar.setProgress(0);
		_progressBar.setIndeterminate(_isIndeterminate);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setView(_progressBar)
			.setTitle(getArguments().getInt("title"));
		
		return builder.create();
	}
	
	public void setIndeterminate(boolean isIndeterminate) {
		_isIndeterminate = isIndeterminate;
		if (_progressBar != null) {
			_progressBar.setIndeterminate(_isIndeterminate);
		}
	}
}
