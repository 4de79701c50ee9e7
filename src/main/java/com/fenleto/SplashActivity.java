/*
 * Shows the splash layout, then finishes itself by posting a delayed finish on the main looper.
 */
package com.fenleto;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SplashActivity extends Activity
{
	/**
	 * Milliseconds, as postDelayed expects, so two seconds.
	 */
	private static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Close the splash so MainActivity shows.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		}, SPLASH_DELAY);
	}
}
