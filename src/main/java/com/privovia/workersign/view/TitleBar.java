/*
 * Title bar layout that, after inflation, finds its left, right and centre children by id and lets
 * callers replace the side views or set the centre text. Replacing a side view removes the old
 * child and adds the new one with the old child's layout params, or wrap-content params if there
 * was none. The title methods cast the centre view to TextView.
 */
package com.privovia.workersign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovia.workersign.R;

public class TitleBar extends LinearLayout
{
	protected View mLeftView = null;
	protected View mRightView = null;
	protected View mCenterView = null;
	
	public TitleBar(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Any of these ids that is missing from the inflated children leaves its field null.
		mLeftView = findViewById(R.id.left_view);
		mRightView = findViewById(R.id.right_view);
		mCenterView = findViewById(R.id.center_view);
	}
	
	public void setLeftView(View view)
	{
		// The params are read before removal because the new view reuses the old view's params.
		LayoutParams layoutParams = getLeftViewLayoutParams();

		if (mLeftView != null)
			removeView(mLeftView);
		
		// addView appends, so the new view goes at the end of the layout, not at the old view's
		// position.
		if (view != null)
			addView(view, layoutParams);
		// Passing null only removes the current view, and the next call then falls back to
		// wrap-content params.
		mLeftView = view;
	}


	public void setRightView(View view)
	{
	    LayoutParams layoutParams = getRightViewLayoutParams();
	    
		if (mRightView != null)
			removeView(mRightView);
		
		if (view != null)
			addView(view, layoutParams);
		mRightView = view;
	}
	
	public View getLeftView()
	{
		return mLeftView;
	}
	
	public View getRightView()
	{
		return mRightView;
	}

	public void setTitle(String titleText)
	{
		((TextView)mCenterView).setText(titleText);
	}
	
	public void setTitle(int resID)
	{
		((TextView)mCenterView).setText(resID);
	}
	
	public String getTitle()
	{
		if (mCenterView != null)
			return (String)((TextView)mCenterView).getText();
		else
			return null;
	}

	private LayoutParams getLeftViewLayoutParams()
	{
		return mLeftView != null ? (LinearLayout.LayoutParams)mLeftView.getLayoutParams(): new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	private LayoutParams getRightViewLayoutParams()
	{
		return mRightView != null ? (LinearLayout.LayoutParams)mRightView.getLayoutParams(): new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
