/*
 * Builds MainActivity under Robolectric, then prints the WebView's last loaded URL, both named
 * JavaScript bridges, and the activities startup launched, without asserting anything.
 */
package com.fenleto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

// The start: launches MainActivity as its host does and prints what it did. Not a test.
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView1));
		System.out.println("Loaded URL: " + webView.getLastLoadedUrl());
		for (String name : new String[] { "android", "injectedObject" })
		{
			System.out.println("Bridge '" + name + "': " + webView.getJavascriptInterface(name));
		}
		ShadowActivity shadow = shadowOf(activity);
		// Each getNextStartedActivity call removes the launch it returns, so the loop drains them
		// in start order and stops at null.
		for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity())
		{
			System.out.println("Started activity: " + intent);
		}
	}
}
