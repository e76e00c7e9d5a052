/*
 * Shows a screen with a text-link ad area that starts hidden and is passed, with its text and
 * image views, to the ad SDK singleton for setup. Two buttons each open SecActivity.
 */
package com.priravan.ads.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.adssdk.control.AzadveriseControl;
import com.dalbetec.mytorch.mytorch.R;

public class FirstActivity extends Activity implements OnClickListener{
	
	/*文字链广告对象*/
	private LinearLayout layout;
	private ImageView mImageView;
	private TextView mTextView;
	
	private Button btn_banner;
	private Button Btn_pop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		setContentView(R.layout.activity_first);
		
		// These lookups only work after setContentView; before it they return null.
		layout = (LinearLayout) findViewById(R.id.textlink);
		mTextView = (TextView) findViewById(R.id.textad);
		mImageView = (ImageView) findViewById(R.id.imgad);
		
		btn_banner = (Button) findViewById(R.id.btn_banner);
		Btn_pop = (Button) findViewById(R.id.Btn_pop);
		
		// Both buttons share this activity as listener, so onClick tells them apart by view id.
		btn_banner.setOnClickListener(this);
		Btn_pop.setOnClickListener(this);
		
		/*默认gone*/
		layout.setVisibility(View.GONE);
		
		
		/*文字链*/
		AzadveriseControl.getInstance().azInitTextLink(FirstActivity.this,layout,mTextView,mImageView);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Both cases launch the same SecActivity with an empty intent, whatever the button names
		// suggest.
		switch (v.getId()) {
		case R.id.btn_banner:
			Intent intent = new Intent(FirstActivity.this,SecActivity.class);
			startActivity(intent);
			break;
			
		case R.id.Btn_pop:
			Intent intent2 = new Intent(FirstActivity.this,SecActivity.class);
			startActivity(intent2);
			break;
			
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
