/*
 * Shows a page's full-screen custom view, such as a video, by laying it over the activity's decor
 * view and setting the window's full-screen flag, then undoes both when the page hides it. The two
 * callbacks share the held view and its callback, so only one custom view is up at a time.
 */
package com.fenleto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

// Lets the page's video go full screen over the whole activity window.
public class FullscreenableChromeClient extends WebChromeClient
{
	private final Activity mActivity;

	private View mCustomView;

	private CustomViewCallback mCustomViewCallback;

	public FullscreenableChromeClient(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		// A second show request while one view is up is refused at once by telling its own
		// callback the view is already hidden.
		if (mCustomView != null)
		{
			callback.onCustomViewHidden();
			return;
		}
		mCustomView = view;
		mCustomViewCallback = callback;
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView()
	{
		if (mCustomView == null)
		{
			return;
		}
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.removeView(mCustomView);
		mCustomView = null;
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The page is told the view is gone only after the view is removed and the flag cleared.
		mCustomViewCallback.onCustomViewHidden();
		mCustomViewCallback = null;
	}
}
