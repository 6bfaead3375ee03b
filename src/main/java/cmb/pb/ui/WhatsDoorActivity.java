/*
 * Shows a full-screen splash layout, then a background thread calls System.gc twenty times with
 * 100 ms sleeps between (nineteen sleeps, about 1.9 s), starts PBEntryActivity and finishes this
 * screen.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cmb.pb.R;

public class WhatsDoorActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.whatsnew_door);
		
		new Thread() {
			@Override
			public void run() {
				int i = 0;
				while (true) {
					System.gc();
					// The break comes right after the twentieth gc call, so no sleep follows it.
					if (++i >= 20) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent();
				intent.setClass(WhatsDoorActivity.this, PBEntryActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
		
	}
	
}
