/*
 * Sizes the view so its drawable keeps its aspect ratio. The width comes from the parent's spec,
 * capped by the stored maximum. The height follows from the drawable's height-to-width ratio, and
 * if that exceeds the maximum height, both sides are scaled back. setMaxWidth and setMaxHeight
 * keep copies of the limits that onMeasure reads, and the constructors give unset limits a default
 * of Integer.MAX_VALUE.
 */
package com.talvetix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MatchWidthImageView extends AppCompatImageView {
	public Integer _maxWidth;
	public Integer _maxHeight;
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		
		int measuredWidth;
		int measuredHeight;
		
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Auto-unboxes the limit, which the constructor guarantees is non-null by this point.
		measuredWidth = Math.min(measuredWidth, _maxWidth);
		
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		measuredHeight = Math.min(measuredHeight, _maxHeight);
		
		if (drawable != null) {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			
			// A drawable with zero intrinsic width has no ratio to apply, so the height collapses
			// to 0 instead of dividing by zero.
			if (intrinsicWidth == 0) {
				measuredHeight = 0;
			} else {
				float ar = (float)intrinsicHeight / intrinsicWidth;
				
				// Example: a 200×100 drawable gives a ratio of 0.5, so a width of 400 yields a
				// height of 200; with a max height of 150, the height becomes 150 and the width
				// 150 / 0.5 = 300.
				measuredHeight = (int)(measuredWidth * ar);
				if (measuredHeight > _maxHeight) {
					measuredHeight = _maxHeight;
					measuredWidth = (int)(measuredHeight / ar);
				}
			}
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		_maxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		_maxWidth = maxWidth;
	}
	
	
	public MatchWidthImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MatchWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// The fields have no initializer, so a value stored by either setter during super
		// construction survives; only a limit that is still null gets the default.
		if (_maxWidth == null) {
			_maxWidth = Integer.MAX_VALUE;
		}
		if (_maxHeight == null) {
			_maxHeight = Integer.MAX_VALUE;
		}
	}
}
