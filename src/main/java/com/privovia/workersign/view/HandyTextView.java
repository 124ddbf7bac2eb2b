/*
 * Text view that shows an empty string wherever null text is passed in.
 */
package com.privovia.workersign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HandyTextView extends TextView {

	public HandyTextView(Context context)
	{
		super(context);
	}
	
	public HandyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public HandyTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Replacing null here keeps TextView from ever receiving null through this form of
		// setText.
		super.setText(text == null ? "": text, type);
	}
}
