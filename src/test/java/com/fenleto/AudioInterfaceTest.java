/*
 * Tests the AudioInterface bridge that MainActivity registers on its WebView, using Robolectric's
 * shadow media players. setUp records the shadow of each player created, in creation order, so
 * tests can pick one by index, then builds the activity and fetches the bridge. Each test
 * registers media info or an exception for a stream URL before calling playAudio, then idles the
 * main looper so the queued preparation and start run.
 */
package com.fenleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// The page's part is played by calling the `android` bridge MainActivity gives it.
@RunWith(RobolectricTestRunner.class)
public class AudioInterfaceTest
{
	private static final String STREAM = "http://stream.alpha-radio.example/live.mp3";

	private static final String OTHER_STREAM = "http://stream.alpha-radio.example/classic.mp3";

	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

	private MainActivity mActivity;

	private AudioInterface mAudio;

	@Before
	public void setUp()
	{
		// Set before the activity is built, so that no player creation is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = mActivity.findViewById(R.id.webView1);
		mAudio = (AudioInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@Test
	public void bridgePlaysPausesResumesStopsAndSwitchesStreams()
	{
		// Shadow players need media info registered for a data source up front; 60000 is the
		// duration in milliseconds and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTHER_STREAM), new MediaInfo(60000, 0));
		mAudio.playAudio(STREAM);
		assertEquals("Buffering audio...", ShadowToast.getTextOfLatestToast());
		// Running the queued work moves the player through preparation to STARTED.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = mPlayers.get(0);
		assertEquals(State.STARTED, player.getState());

		mAudio.pause();
		assertEquals(State.PAUSED, player.getState());
		mAudio.play();
		assertEquals(State.STARTED, player.getState());
		mAudio.mute();
		assertEquals(0f, player.getLeftVolume(), 0f);
		mAudio.stop();
		// END is the released state, so stop releases the player instead of only stopping it.
		assertEquals(State.END, player.getState());

		// The second stream gets a new player, which is why it is read at index 1.
		mAudio.playAudio(OTHER_STREAM);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(OTHER_STREAM), mPlayers.get(1).getDataSource());
		assertEquals(State.STARTED, mPlayers.get(1).getState());

		mAudio.showToast("Now playing");
		assertEquals("Now playing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamThatCannotOpenLeavesAppRunning()
	{
		// Makes setting this data source throw, so playAudio meets an open failure.
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("unreachable"));
		mAudio.playAudio(STREAM);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mActivity.isFinishing());
	}
}
