/*
 * Exposes a single MediaPlayer to page JavaScript so a web page can stream and control background
 * audio. playAudio builds the player for a URL, buffers it asynchronously and starts it once it is
 * ready. play, pause, mute and stop all act on that same player field, so playAudio must run
 * first. After stop the field is null, and another playAudio is needed before the other controls
 * work. Each control shows a short centered toast.
 */
package com.fenleto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.IOException;

public class AudioInterface {
Context mContext;
	/** Instantiate the interface and set the context */
AudioInterface(Context c) {
		mContext = c;
		}	
	private MediaPlayer myAudio;

	@SuppressLint("NewApi")
	@JavascriptInterface
	public void play() {
		// Throws NullPointerException if playAudio has not yet run or stop has cleared the player.
		myAudio.start();
		// Restores full volume on both channels, which undoes an earlier mute.
		myAudio.setVolume(1.0f, 1.0f);
		  Toast t = Toast.makeText(mContext, "Background Audio start...", Toast.LENGTH_SHORT);
		  t.setGravity(Gravity.CENTER, 0, 0);
		  t.show();
	}

	@SuppressLint("NewApi")
	@JavascriptInterface
	public void pause() {
		myAudio.pause();
		  Toast t = Toast.makeText(mContext, "Background Audio pause...", Toast.LENGTH_SHORT);
		  t.setGravity(Gravity.CENTER, 0, 0);
		  t.show();	
	}
	@JavascriptInterface
	public void stop() {
		myAudio.stop();
		// Release frees the native player, so it cannot be restarted; nulling the field marks
		// that.
		myAudio.release();
		  myAudio = null;
		  Toast t = Toast.makeText(mContext, "Background Audio stop...", Toast.LENGTH_SHORT);
		  t.setGravity(Gravity.CENTER, 0, 0);
		  t.show();		
	}
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void mute() {
		myAudio.setVolume(0.0f, 0.0f);
		  Toast t = Toast.makeText(mContext, "Background Audio mute...", Toast.LENGTH_SHORT);
		  t.setGravity(Gravity.CENTER, 0, 0);
		  t.show();		
	}

	@JavascriptInterface
	public void playAudio(String audioUrl) {
		try {
			Toast t = Toast.makeText(mContext, "Buffering audio...", Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();				
			  // Each call assigns a new player to the field, and the controls then act on this
			  // newest one.
			  myAudio = new MediaPlayer();
			  myAudio.setDataSource(audioUrl); 

	                AudioAttributes attrs = new AudioAttributes.Builder()
	                        .setUsage(AudioAttributes.USAGE_MEDIA)
	                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
	                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
	                        .build();
	                myAudio.setAudioAttributes(attrs);
			 
				  myAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						player.start();						
					}
				});
				  // prepareAsync returns at once, so the JavaScript call does not block; playback
				  // begins in the listener after buffering.
				  myAudio.prepareAsync();
		} catch (IllegalArgumentException e) { e.printStackTrace(); }
		catch (SecurityException e) { e.printStackTrace(); }
		catch (IllegalStateException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }
		
	}
	/*
	 * This method is used to show a value sent from JavaScript
	 * in the form of a Toast.
	 */
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
	}

}
