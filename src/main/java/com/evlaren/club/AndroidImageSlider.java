/*
 * Shows the android_image_slider_activity layout and adds no behavior of its own.
 */
package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;

public class AndroidImageSlider extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_image_slider_activity);
	}
}
