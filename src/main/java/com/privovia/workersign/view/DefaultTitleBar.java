/*
 * Title bar whose left view closes the hosting activity when tapped, and whose right view can be
 * given an image by resource id.
 */
package com.privovia.workersign.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DefaultTitleBar extends TitleBar {

	public DefaultTitleBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onFinishInflate()
	{
		// The superclass looks up the left view here, so it must run before the listener is
		// attached.
		super.onFinishInflate();

		//Set back navigation
		getLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity)getContext()).finish();
			}
		});
	}
	
	public void setRightView(int resId)
	{
		// This assumes the right view from the layout is an ImageView.
		ImageView imageview = (ImageView)mRightView;
		imageview.setImageResource(resId);
	}

}
