/*
 * Hosts a WebView that loads a fixed player page and gives it a native audio bridge under the name
 * "android". It also routes the links the page tries to open. onCreate wires everything, and
 * setLayout must run first so mWebView is set. The WebViewClient picks, URL by URL, whether to
 * load in place, hand off to another app, share, or close. Back presses walk the WebView history
 * before a double-press exit, which uses isTwoClickBack and CntTimer. onDestroy cancels the
 * notification, clears cached files and ends the process.
 */
package com.fenleto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak","NewApi" })
public class MainActivity extends Activity
{
	private WebView mWebView;

	private PowerManager.WakeLock wakeLock; // Screen State

	private boolean isTwoClickBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setLayout(); // To Initial the WebView layout.

		startActivity(new Intent(this, SplashActivity.class));

		// Keep the CPU awake while the app runs.
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if (powerManager != null)
		{
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:WakeLock");
			// A partial wake lock keeps the CPU running while the screen is off; it is held until
			// releaseWakeLock.
			wakeLock.acquire();
		}

		// ===========Webview Start===========

		class JsObject
		{
			@JavascriptInterface
			public String toString()
			{
				return "injectedObject";
			}
		}

		// The page can call injectedObject.toString(), which returns the fixed name, to detect
		// that it runs inside this app.
		mWebView.addJavascriptInterface(new JsObject(), "injectedObject");

		// Bridging WebView & Background Audio...
		mWebView.addJavascriptInterface(new AudioInterface(this), "android");

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		// Hide the scroll bars.
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// Disable zoom.
		mWebView.getSettings().setSupportZoom(false);

		// Enable JavaScript for window.open...
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Enable DOM storage.
		mWebView.getSettings().setDomStorageEnabled(true);
		// Allow file URLs to access other file URLs.
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);

		mWebView.setBackgroundColor(Color.BLACK);
		mWebView.loadUrl("https://player.alpha-radio.example/?id=station01&app=20230305&version=2");
		mWebView.getSettings().setSupportMultipleWindows(true); // for web radio
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false); // allow autoplay

		// Don't use the cache; always load from the network.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebChromeClient(new FullscreenableChromeClient(this)
		{
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
			{
				// Script-opened windows get a new WebView handed back through the transport
				// message. It reuses this chrome client, so windows it opens are handled here too.
				WebView mSubWebView = new WebView(view.getContext());
				WebSettings mSubWebSettings = mSubWebView.getSettings();
				mSubWebSettings.setJavaScriptEnabled(true);
				mSubWebSettings.setSupportMultipleWindows(true);
				mSubWebView.setWebChromeClient(this);

				mSubWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(mSubWebView);
				resultMsg.sendToTarget();
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// contains is used, not startsWith, so these scheme names anywhere in the URL
				// match, even in a query string.
				if (url.contains("onestore:") || url.contains("market:") || url.contains("kakaolink:"))
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;

				}
				else if (url.endsWith(".pls") || url.endsWith(".mp3") || url.endsWith(".cast") || url.endsWith(".nsv") || url.endsWith(".onAir"))
				{ // 방송스트림시
					// 기본프로그램선택 창 또는 사용자가 설정한 기본 프로그램으로 오픈함.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setDataAndType(uri, "audio/*");
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				else if (url.endsWith(".XiiaLive"))
				{ // 방송스트림시
					// XiiaLive로 오픈함.
					Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.android.DroidLiveLite");
					// When the player package is installed, the stream goes straight to it;
					// otherwise its store page opens.
					if (launchIntent != null)
					{
						// 설치되어 있다면 XiiaLive 실행
						Toast.makeText(MainActivity.this, "☆ 행복한 방송 " + getResources().getString(R.string.app_name)+" 입니다 ☆", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "XiiaLive로 방송을 청취 합니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "상세한 청취 정보를 보실려면", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "백(BAK)키를 눌러 화면을 이동 하세요.", Toast.LENGTH_LONG).show();

						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setPackage("com.android.DroidLiveLite");
						intent.setDataAndType(uri, "audio/*");
						startActivity(intent);
						return true;
					}
					else
					{
						// 설치 페이지로 이동
						Toast.makeText(MainActivity.this, "XiiaLive 가 설치되어 있지 않습니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "XiiaLive 설치후 이용 하시기 바랍니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "설치가 완료되면 자동으로 방송앱과 연동 됩니다.", Toast.LENGTH_LONG).show();
						Toast.makeText(MainActivity.this, "XiiaLive를 별도로 실행하실 필요는 없습니다.", Toast.LENGTH_LONG).show();

						Uri uri = Uri.parse("market://details?id=com.android.DroidLiveLite");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							e.printStackTrace();
						}
						return true;
					}
				}
				else if (url.endsWith("stop"))
				{ // 앱 종료
					// Any URL ending in "stop" closes the activity. This test comes before the
					// host check, so even allowed hosts are caught.
					Toast.makeText(MainActivity.this, "강제종료 합니다", Toast.LENGTH_SHORT).show();
					finish();
					return true;
				}
				else if (url.startsWith("link") && url.contains(";"))
				{ // url 앱으로 공유
					String[] share = url.replaceFirst("link", "http").split(";");

					try
					{
						String title = URLDecoder.decode(share[1], "UTF-8");
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
						shareIntent.putExtra(Intent.EXTRA_TEXT, share[0]);
						startActivity(Intent.createChooser(shareIntent, title + " 공유"));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				else if (Uri.parse(url).getHost() != null && (Uri.parse(url).getHost().equals("mobile.alpha-radio.example") | Uri.parse(url).getHost().equals("live.beta-radio.example") | Uri.parse(url).getHost().equals("live.gamma-radio.example") | Uri.parse(url).getHost().equals("live.delta-radio.example") | Uri.parse(url).getHost().equals("live.epsilon-radio.example") | Uri.parse(url).getHost().equals("live.zeta-radio.example") | Uri.parse(url).getHost().equals("live.eta-radio.example") | Uri.parse(url).getHost().equals("live.theta-radio.example") | Uri.parse(url).getHost().equals("player.epsilon-radio.example") | Uri.parse(url).getHost().equals("player.zeta-radio.example") | Uri.parse(url).getHost().equals("player.theta-radio.example") | Uri.parse(url).getHost().equals("player.delta-radio.example") | Uri.parse(url).getHost().equals("jump.eta-radio.example") | Uri.parse(url).getHost().equals("player.beta-radio.example") | Uri.parse(url).getHost().equals("player.gamma-radio.example") | Uri.parse(url).getHost().equals("player.alpha-radio.example") | Uri.parse(url).getHost().equals("stream.alpha-radio.example") | Uri.parse(url).getHost().equals("short.alpha-radio.example") | Uri.parse(url).getHost().equals("account.alpha-radio.example")
						| Uri.parse(url).getHost().equals("jump.alpha-radio.example") | Uri.parse(url).getHost().equals("client.alpha-radio.example")))
				{

					// Returning false lets the WebView load the URL itself. Only the exact hosts
					// listed match, and a null host skips this branch.
					return false;
				}
				else if (url.startsWith("http://") || url.startsWith("https://"))
				{ // 외부 URL on the fly
					// Web URLs on any other host open in an outside app, such as a browser,
					// instead of the WebView.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				// URLs with any other scheme load in this WebView; returning true means the
				// WebView skips its own load of the original request.
				view.loadUrl(url);
				return true;
			}

		});

		// Keeps the display on while this window is visible, in addition to the CPU wake lock.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		  // Ignore Battery Optimizations.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        // Asks the user, through a system dialog, to exempt this package from battery
        // optimizations, but only when it is not already exempt.
        if (!pm.isIgnoringBatteryOptimizations(packageName))
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, 0);
        }
        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back first steps through the WebView history; the exit logic below runs only when there
		// is no page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			// A second back press while the flag is set closes the app. For example, presses at 0
			// ms and 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast again.
			if (isTwoClickBack == true)
			{
				NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mManager.cancel(6504);

				// 두번째 클릭을 했다면... 앱 종료
				finish();
				return true;
			}
			else
			{
				Toast.makeText(this, "뒤로가기를 한번 더 누르면 종료됩니다", Toast.LENGTH_LONG).show();
				isTwoClickBack = true;
				new CntTimer(2000, 1).start();
			}
		}
		// Returning false leaves other keys to default handling.
		return false;
	}

	// 앱이 다시 실행되었을 때
	@Override
	protected void onResume()
	{
		// Clears a pending first press, so returning to the app needs two fresh presses to exit.
		isTwoClickBack = false;
		super.onResume();
	}

	// A 2000 ms window; onTick does nothing, and only onFinish matters, which clears the
	// first-press flag.
	public class CntTimer extends CountDownTimer
	{

		public CntTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}

		@Override
		public void onFinish()
		{
			isTwoClickBack = false;
		}
	}

	private void clearApplicationCache(java.io.File dir)
	{
		// A null argument means start at the app cache directory.
		if (dir == null)
		{
			dir = getCacheDir();
		}
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();
		try
		{
			// Only files are deleted; subdirectories are emptied by recursion but left in place.
			// Any exception ends that level silently.
			for (int i = 0; i < children.length; i++)
			{
				if (children[i].isDirectory())
				{
					clearApplicationCache(children[i]);
				}
				else
				{
					children[i].delete();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clear notification
		NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels notification 6504, the same id the back-exit path cancels.
		mManager.cancel(6504);

		// Clear cached data
		clearApplicationCache(null);

		// 강제 종료
		android.os.Process.killProcess(android.os.Process.myPid());

		releaseWakeLock(); // Screen State...
	}

	// Screen State...
	private void releaseWakeLock()
	{
		// The isHeld check keeps release from running on a lock that is not held; nulling makes
		// repeat calls do nothing.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

	// Initial Webview with Layout
	private void setLayout()
	{
		mWebView = findViewById(R.id.webView1);
	}
}
