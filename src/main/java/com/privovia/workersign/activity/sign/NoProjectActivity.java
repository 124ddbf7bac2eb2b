/*
 * Shows a fixed layout whose search-again button opens MainActivity and closes this screen.
 */
package com.privovia.workersign.activity.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privovia.workersign.MainActivity;
import com.privovia.workersign.R;
import com.privovia.workersign.base.BaseActivity;

public class NoProjectActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_noproject);
	}
	
	/**
	 * 按钮点击事件
	 * @param view
	 */
	public void myclick(View view){
		switch (view.getId()) {
		case R.id.tv_searchagain:
			startActivity(new Intent(this, MainActivity.class));
			// Finishing here keeps this screen out of the back stack behind MainActivity.
			finish();
			break;
		}
	}
}
