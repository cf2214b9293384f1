/*
 * Shows a full-screen, non-cancelable splash dialog with a background color and a logo. onCreate
 * picks a frameless fullscreen style, onCreateView builds the content from the arguments bundle,
 * and onStart sets the window animation. The logo comes from an "imageResource" argument or,
 * failing that, from the hosting activity. A "loadingColor" argument switches to the layout with
 * loading text and colors that text.
 */
package com.talvetix.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvetix.kzth.R;

/**
 * A simple {@link DialogFragment} subclass.
 * 
 */
public class SplashDialogFragment extends DialogFragment {
	/**
	 * The hosting activity must implement this whenever no "imageResource" argument is given.
	 */
	public interface SplashDialogFragmentDrawableProvider {
		Drawable getSplashDialogFragmentDrawable();
	}
	
	
	public SplashDialogFragment() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		
		// With this off, the back button and outside touches cannot dismiss the splash.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set before the view is created, since the bundle is used without a
		// null check.
		Bundle args = getArguments();
		
		View view;
		if (args.containsKey("loadingColor")) {
			view = inflater.inflate(R.layout.splash_dialog_fragment_loading, container, false);
			((TextView)view.findViewById(R.id.loadingTextView)).setTextColor(args.getInt("loadingColor"));
		} else {
			view = inflater.inflate(R.layout.splash_dialog_fragment, container, false);
		}
		
		// swallow all touches so nothing behind the splash receives them
		view.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		
		// A missing "backgroundColor" reads as 0, which is a fully transparent color.
		view.setBackgroundColor(args.getInt("backgroundColor"));
		
		ImageView imageView = view.findViewById(R.id.logoImageView);
		
		if (args.containsKey("imageResource")) {
			imageView.setImageResource(args.getInt("imageResource"));
		} else {
			try {
				SplashDialogFragmentDrawableProvider drawableProvider = (SplashDialogFragmentDrawableProvider)getActivity();
				imageView.setImageDrawable(drawableProvider.getSplashDialogFragmentDrawable());
			} catch (ClassCastException e) {
				// Rethrown with a message naming the activity that lacks the provider interface.
				throw new ClassCastException(getActivity().toString() + " must implement SplashDialogFragmentDrawableProvider.");
			}
		}
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Dialog dialog = getDialog();
		// The window is only touched when a dialog exists, so the fragment does not fail when no
		// dialog window is present.
		if ((dialog != null) && (dialog.getWindow() != null)) {
			dialog.getWindow().setWindowAnimations(R.style.SplashWindowAnimation);
		}
	}
}
