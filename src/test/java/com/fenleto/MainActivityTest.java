/*
 * Tests MainActivity under Robolectric: the URL and bridges set up at start, the chrome client's
 * full-screen and pop-up handling, how links are routed, the double back-press exit, and cleanup
 * on destroy. setUp builds a fully started activity for each test and keeps its controller so the
 * destroy test can drive the later lifecycle steps. route hands a URL to the installed
 * WebViewClient; true means the app handled the link itself, and false means the WebView loads it.
 */
package com.fenleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> mController;

	private MainActivity mActivity;

	private WebView mWebView;

	private ShadowActivity mShadowActivity;

	@Before
	public void setUp()
	{
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mWebView = mActivity.findViewById(R.id.webView1);
		mShadowActivity = shadowOf(mActivity);
	}

	private boolean route(String url)
	{
		WebViewClient client = shadowOf(mWebView).getWebViewClient();
		return client.shouldOverrideUrlLoading(mWebView, url);
	}

	@Test
	public void startLoadsPlayerWithBridgesSplashAndWakeLock()
	{
		assertEquals("https://player.alpha-radio.example/?id=station01&app=20230305&version=2", shadowOf(mWebView).getLastLoadedUrl());
		assertTrue(shadowOf(mWebView).getJavascriptInterface("android") instanceof AudioInterface);
		assertEquals("injectedObject", shadowOf(mWebView).getJavascriptInterface("injectedObject").toString());
		// getNextStartedActivity returns launches in start order, so the battery-optimization
		// request must come before the splash.
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, mShadowActivity.getNextStartedActivity().getAction());
		assertEquals(SplashActivity.class.getName(), mShadowActivity.getNextStartedActivity().getComponent().getClassName());
		// A held wake lock shows startup acquired one for playback.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void chromeClientShowsAndHidesFullScreenVideo()
	{
		WebChromeClient client = shadowOf(mWebView).getWebChromeClient();
		View video = new View(mActivity);
		boolean[] hidden = new boolean[1];
		// The lambda records whether the client ever tells the page its view was hidden.
		client.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(mActivity.getWindow().getDecorView(), video.getParent());
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		client.onHideCustomView();
		assertNull(video.getParent());
		assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(hidden[0]);
	}

	@Test
	public void popUpGetsNewWebViewWithJavaScript()
	{
		WebView.WebViewTransport transport = mWebView.new WebViewTransport();
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		// No dialog, user gesture; true means the client accepted the pop-up and put a WebView
		// into the transport.
		assertTrue(shadowOf(mWebView).getWebChromeClient().onCreateWindow(mWebView, false, true, message));
		assertNotNull(transport.getWebView());
		assertTrue(transport.getWebView().getSettings().getJavaScriptEnabled());
	}

	@Test
	public void storeAndStreamLinksOpenOutside()
	{
		// Drops the startup launches (battery request, splash) so only the launches this test
		// causes are read.
		mShadowActivity.clearNextStartedActivities();
		assertTrue(route("market://details?id=com.example"));
		Intent store = mShadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example", store.getDataString());

		assertTrue(route("http://stream.example/live.pls"));
		Intent stream = mShadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, stream.getAction());
		assertEquals("audio/*", stream.getType());
		assertEquals("http://stream.example/live.pls", stream.getDataString());

		// From here startActivity throws when no app can take the intent, yet each route must
		// still report the link as handled.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(route("kakaolink://send?msg=hi"));
		assertTrue(route("http://stream.example/live.mp3"));
		assertTrue(route("http://stream.example/live.XiiaLive"));
		assertTrue(route("https://news.example/today"));
	}

	@Test
	public void xiiaLiveLinkOpensStoreWhenAbsentAndAppWhenInstalled()
	{
		mShadowActivity.clearNextStartedActivities();
		// With no player app installed, the link opens the store page for that player's package.
		assertTrue(route("http://stream.example/live.XiiaLive"));
		assertEquals("market://details?id=com.android.DroidLiveLite", mShadowActivity.getNextStartedActivity().getDataString());

		ComponentName player = new ComponentName("com.android.DroidLiveLite", "com.android.DroidLiveLite.Player");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER filter makes the package manager report a launch intent for the package,
		// so the link now goes straight to that app.
		shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(player, launcher);
		assertTrue(route("http://stream.example/live.XiiaLive"));
		Intent intent = mShadowActivity.getNextStartedActivity();
		assertEquals("com.android.DroidLiveLite", intent.getPackage());
		assertEquals("http://stream.example/live.XiiaLive", intent.getDataString());
		assertEquals("audio/*", intent.getType());
	}

	@Test
	public void stopLinkFinishes()
	{
		assertTrue(route("http://player.alpha-radio.example/stop"));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void shareLinkStartsChooserWithUrlAndTitle()
	{
		mShadowActivity.clearNextStartedActivities();
		// The text before ';' becomes an http URL shared as text, and the text after is
		// percent-decoded into the subject, so "Morning%20Show" becomes "Morning Show".
		assertTrue(route("link://player.alpha-radio.example/now;Morning%20Show"));
		Intent chooser = mShadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://player.alpha-radio.example/now", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Morning Show", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// This station page is not overridden and loads in the WebView.
		assertFalse(route("http://mobile.alpha-radio.example/links"));
	}

	@Test
	public void stationHostsStayOtherWebPagesOpenOutsideAndRestLoadsHere()
	{
		mShadowActivity.clearNextStartedActivities();
		assertFalse(route("http://live.beta-radio.example/on-air"));
		assertNull(mShadowActivity.getNextStartedActivity());

		// Both http and https pages on other hosts open outside through a view intent.
		assertTrue(route("http://news.example/today"));
		assertEquals("http://news.example/today", mShadowActivity.getNextStartedActivity().getDataString());

		assertTrue(route("https://news.example/today"));
		assertEquals("https://news.example/today", mShadowActivity.getNextStartedActivity().getDataString());

		// about:blank is reported as handled yet starts nothing, because the activity loads it
		// into its own WebView.
		assertTrue(route("about:blank"));
		assertNull(mShadowActivity.getNextStartedActivity());
		assertEquals("about:blank", shadowOf(mWebView).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInHistoryThenExitsOnSecondPressWithinTwoSeconds()
	{
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history present, back is consumed and steps back once.
		shadowOf(mWebView).setCanGoBack(true);
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(mWebView).getGoBackInvocations());

		shadowOf(mWebView).setCanGoBack(false);
		// Without history, the first press only shows the warning toast and returns false.
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("뒤로가기를 한번 더 누르면 종료됩니다", ShadowToast.getTextOfLatestToast());
		assertFalse(mActivity.isFinishing());

		// Waiting 2100 ms lets the first press expire past the two-second window, so the next
		// press counts as a first press again and only the one right after it exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(mActivity.isFinishing());
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void destroyEmptiesCacheAndReleasesWakeLock() throws Exception
	{
		// A nested directory checks that the whole cache tree is emptied, not just the top-level
		// files.
		File nested = new File(mActivity.getCacheDir(), "pages");
		assertTrue(nested.mkdirs());
		File top = new File(mActivity.getCacheDir(), "player.html");
		File inner = new File(nested, "stream.bin");
		assertTrue(top.createNewFile() && inner.createNewFile());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

		// Pause and stop run before destroy, in lifecycle order.
		mController.pause().stop().destroy();
		assertFalse(top.exists());
		assertFalse(inner.exists());
		assertFalse(wakeLock.isHeld());
	}
}
