/*
 * Plays a video in a VLC-based view, taking the source from the "DATA" intent extra or else from
 * the intent's data URI. It adds touch gestures, a cycling zoom button, a mute toggle and a screen
 * lock on top of the playback controller. Vertical drags set the music stream volume, or the
 * system brightness when isPermissed is true. The starting volume is written back on stop, back
 * and destroy, and the starting brightness on pause, back and destroy when permitted. The playback
 * position is carried across pause and resume in the position field and in the saved-state bundle,
 * and an interstitial ad is loaded at creation and shown on back while BUY is false.
 */
package com.garvabex.video.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vlcplayer.VlcControllerView;
import com.vlcplayer.VlcMediaController;
import com.vlcplayer.VlcVideoView;

import java.security.MessageDigest;

import org.videolan.vlc.listener.FullScreenListener;

public class VideoPlayerActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set to this in onCreate; the touch listener and the toasts use it for the screen size,
	 * settings and messages.
	 */
	Context context;
	public VlcVideoView videoView;
	public String path;

	InterstitialAd mInterstitialAd;
	/**
	 * Playback position taken in onPause or from the saved bundle, then applied with seekTo in
	 * onResume.
	 */
	private int position = 0;
	VlcMediaController controller;
	/**
	 * While false, startAD creates and loads the interstitial and onBackPressed shows it.
	 */
	boolean BUY = false;
	/**
	 * Records whether the video was playing at onPause, so onResume can pause again after
	 * restarting playback.
	 */
	boolean videoPlay = false;
	Button unlockerbutton;
	LinearLayout locklayout, locklayout2;
	ImageView lock, volume, lock2;
	AudioManager audioManager;
	boolean isLocked = false;
	/**
	 * Last volume set by a swipe or read at creation; unmuting restores it.
	 */
	int correntVol;
	/**
	 * System brightness read at creation, or -1 if the setting is absent, and written back when
	 * the player leaves.
	 */
	float brightness;
	/**
	 * True while not muted by the volume button; any volume swipe sets it back to true.
	 */
	boolean vol = true;
	/**
	 * Index of the next zoom mode, compared against the view's ZOOM_ constants and wrapped back to
	 * 0 after 3.
	 */
	int ZOMING_POSITION = 0;
	ProgressBar pd;

	/**
	 * Result of Global.checkPermissionSetings; every brightness read or write is skipped when
	 * false.
	 */
	boolean isPermissed;
	Handler hideLockHandler;
	int heightFromBottom;
	int returnCurrentVol;
	float percentage;
	/**
	 * sDown and sDowny hold the x and y of the touch-down point, and sMove the y of the latest
	 * move.
	 */
	int sDown,halfWidth,sUp, sMove,sDowny,xx,yy;
	boolean left;

	// Vertical swipes: left half of the screen sets the volume, right half sets the brightness
	private View.OnTouchListener
			onTouchListener=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			xx=(int)event.getX();
			yy=(int)event.getY();
			// Recomputed on every event from the real screen size, so it follows rotation.
			halfWidth=Global.getRealScreenSize(context).x/2;
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:

					sDown=xx;
					sDowny=yy;

					break;

				case MotionEvent.ACTION_MOVE:

					sMove=yy;

					// A move that returns to the touch-down height is ignored.
					if(sMove!=sDowny) {
						heightFromBottom = Global.getRealScreenSize(context).y -sMove;

						// Integer division happens before the float assignment. Example: screen
						// height 1920 and touch y 480 give heightFromBottom 1440 and percentage
						// 1440*100/1920 = 75.
						percentage=(heightFromBottom*100)/Global.getRealScreenSize(context).y;

						// The side is chosen from the x of the touch-down point, so a drag that
						// starts on the left and crosses the middle still changes volume.
						if(sDown<halfWidth) {
							if (sDowny > yy) {

								// The volume is set straight from the finger's height. Example:
								// percentage 75 with a maximum of 15 gives 11.25, which is cast to
								// 11.
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percentage * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100), 0);
								vol = true;
								volume.setImageResource(R.drawable.volum_on);
								// Stored so a later mute and unmute returns to this swiped level.
								correntVol = audioManager.
										getStreamVolume(AudioManager.STREAM_MUSIC);

							} else {

								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percentage * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100), 0);
								vol = true;
								volume.setImageResource(R.drawable.volum_on);
								correntVol = audioManager.
										getStreamVolume(AudioManager.STREAM_MUSIC);

							}

						}else{
							if(isPermissed) {
								if (sDowny > yy) {
									// The percentage is scaled to the setting's 0-255 range. Example:
									// percentage 75 is written as brightness 191.
									Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ( percentage*255/100));
								} else {
									Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ( percentage*255/100));

								}
							}
						}
					}
					break;

				case MotionEvent.ACTION_UP:

					sUp=xx;

					break;
			}
			// Returning false leaves the event unconsumed, so the view's own handling, including
			// the click listener, still runs.
			return false;
		}

	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The position is cast to int before saving under "Position".
		savedInstanceState.putInt("Position", (int) videoView.getCurrentPosition());

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		position = savedInstanceState.getInt("Position");
		videoView.seekTo(position);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Playback restarts from path at the saved position; when path is null nothing is resumed.
		if (path != null) {
			videoView.startPlay(path);
			videoView.seekTo(position);

			if (!videoPlay)
				videoView.pause();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_main);
		context=this;
		// The activity finishes when none of the app's signing certificates matches the expected
		// digest.
		if(!checkAppSignature(context)){
			finish();
		}
		startAD();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		VlcControllerView controllerView = findViewById(R.id.controllerView);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A transient focus request; onAudioFocusChangeListener pauses playback when focus is
		// lost.
		audioManager.requestAudioFocus(onAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		videoView = findViewById(R.id.videoView);
		// The controller drives the controller view and also receives the video view's media
		// events.
		controller = new VlcMediaController(controllerView, videoView);
		videoView.setMediaListenerEvent(controller);

		path=getIntent().getStringExtra("DATA");

		unlockerbutton = findViewById(R.id.lockunlock);
		locklayout = findViewById(R.id.locklayout);
		lock2 = findViewById(R.id.lockunlock2);
		locklayout2 = findViewById(R.id.locklayout2);
		PreferenceManager.getDefaultSharedPreferences(this);
		isPermissed=Global.checkPermissionSetings(context);
		if(isPermissed) {
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		}
		// correntVol follows swipes and the mute toggle, while returnCurrentVol keeps the volume
		// at creation so it can be restored on exit.
		correntVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		returnCurrentVol=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volume = findViewById(R.id.volume);
		volume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Muting sets the stream to 0; unmuting restores correntVol, not the volume at
				// creation.
				if(vol){
					Toast.makeText(context, "Volume Off", Toast.LENGTH_SHORT).show();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					vol = false;
					volume.setImageResource(R.drawable.volume_off);
				}else{
					vol = true;
					volume.setImageResource(R.drawable.volum_on);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, correntVol, 0);
					Toast.makeText(context, "Volume On", Toast.LENGTH_SHORT).show();
				}

			}

		});

		ImageView zoom = findViewById(R.id.zoom);
		zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The mode matching the current index is applied before the index advances, so
				// each tap moves one step through the three modes.
				if (ZOMING_POSITION == videoView.ZOOM_FIT_PARENT) {
					videoView.zoomFill(
							Global.getRealScreenSize(context).x,
							Global.getRealScreenSize(context).y,
							videoView.ZOOM_FIT_PARENT);
				} else if (ZOMING_POSITION == videoView.ZOOM_ZOOM) {
					videoView.zoomFill(
							Global.getRealScreenSize(context).x,
							Global.getRealScreenSize(context).y,
							videoView.ZOOM_ZOOM);
				} else if (ZOMING_POSITION == videoView.ZOOM_ORIGINAL) {
					// Original mode sizes to the video's own dimensions instead of the screen's.
					videoView.zoomFill(videoView.getOrig_videoWidth(),
							videoView.getOrig_videoHeight(),
							videoView.ZOOM_ORIGINAL);

				}
				ZOMING_POSITION++;
				if (ZOMING_POSITION == 3) {
					ZOMING_POSITION = 0;
				}

			}
		});
		videoView.setOnTouchListener(onTouchListener);
		// The source is resolved in this order: the "DATA" extra, then the file path MediaStore
		// gives for the data URI, then the URI string itself.
		if (getIntent().getStringExtra("DATA") != null)
			videoView.startPlay(path);
		else {
			Intent i = getIntent();
			Log.e("DATA", "" + i.getData().toString());

			path = getRealPathFromURI(i.getData());
			if (path != null)

				videoView.startPlay(path);
			else {
				path = i.getData().toString();
				videoView.startPlay(path);
			}
		}

		final LinearLayout ll = findViewById(R.id.ll);

		// Poll until playback starts, then hide the loading layout
		final Handler h = new Handler();
		// The runnable reposts itself every millisecond until playback starts, then hides the
		// loading layout.
		h.postDelayed(
				new Runnable() {

					@Override
					public void run() {
						if (videoView.isPlaying()) {
							Log.e("VP","ok");
							ll.setVisibility(LinearLayout.GONE);
							h.removeCallbacks(this);
						} else
							h.postDelayed(this, 1);
					}
				},

				1);

		controller.setFullScreenListener(new FullScreenListener() {

			@Override
			public void Fullscreen(boolean is_full) {
				// Full screen forces sensor landscape; leaving it forces portrait.
				if (is_full) {
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

			}
		});
		hideLockHandler = new Handler();
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When unlocked, a tap toggles the controller; when locked it shows only the
				// unlock layout, which visibllocker hides after two seconds.
				if (!isLocked) {
					if (controllerView.isShowing())
						controllerView.hide();
					else
						controllerView.show();
				} else {
					locklayout.setVisibility(View.VISIBLE);
					locklayout2.setVisibility(View.GONE);
					visibllocker();
				}
			}
		});
		ImageView locker=findViewById(R.id.lock);
		locker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locking disables and hides the controller and removes the gesture listener, so
				// swipes no longer change volume or brightness.
				if (!isLocked) {
					locklayout.setVisibility(View.VISIBLE);
					locklayout2.setVisibility(View.GONE);
					controllerView.setEnabled(false);

					controllerView.hide();

					visibllocker();
					isLocked = true;

					videoView.setOnTouchListener(null);
				}
			}
		});
		unlockerbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hide timer and the gesture listener are set again even when the screen was
				// not locked.
				if (isLocked) {
					locklayout.setVisibility(View.GONE);
					locklayout2.setVisibility(View.VISIBLE);
					isLocked = false;
					controllerView.setEnabled(true);
					controllerView.hide();
				}
				visibllocker();
				videoView.setOnTouchListener(onTouchListener);
			}
		});

		videoView.setLoop(true);

	}

	/**
	 * Looks up the DATA column for the URI through managedQuery and returns null when no row comes
	 * back or getColumnIndexOrThrow finds no such column.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		try {
			String[] proj = {MediaStore.Audio.Media.DATA};
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Read before pausing, because pausing changes isPlaying.
		videoPlay = videoView.isPlaying();
		videoView.pause();
		position = (int) videoView.getCurrentPosition();
		videoView.pause();
		if(isPermissed) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.pause();
		// Stopping pauses and stops the view, gives up audio focus and restores the volume saved
		// at creation.
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);
		videoView.onStop();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,returnCurrentVol, 0);
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);
	}

	@Override
	public void onBackPressed() {
		// Back releases the player, restores brightness and volume, and shows the interstitial,
		// which startAD created while BUY was false.
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);
		super.onBackPressed();
		videoView.pause();
		videoView.onStop();
		videoView.onDestory();
		if(isPermissed) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
		}
		if(!BUY){
			mInterstitialAd.show();
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,returnCurrentVol, 0);
	}

	@Override
	protected void onDestroy() {
		// Both restores run here too, covering exits that do not go through onBackPressed.
		super.onDestroy();
		videoView.pause();
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);
		if (videoView != null) {
			videoView.onStop();
			videoView.onDestory();
			if(isPermissed) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) brightness);
			}
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,returnCurrentVol, 0);
	}

	/**
	 * Posts a new hide runnable on each call; both lock layouts become invisible 2000 ms later.
	 */
	public void visibllocker() {
		hideLockHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				locklayout.setVisibility(View.INVISIBLE);
				locklayout2.setVisibility(View.INVISIBLE);
			}
		}, 2000);
	}

	/**
	 * Takes a SHA digest of each signing certificate, Base64-encodes it with flag 0, which adds a
	 * trailing newline, and compares it with the fixed string. It returns true on the first match
	 * and false when none matches or any exception is thrown.
	 */
	public static  boolean checkAppSignature(Context context) {

		try {
			@SuppressLint("PackageManagerGetSignatures")
			PackageInfo packageInfo1=context.getPackageManager().  getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] arrayOfSignature = packageInfo1.signatures;
            int i = arrayOfSignature.length;
            int j = 0;
            while (j < i) {
                Signature signature = arrayOfSignature[j];
                signature.toByteArray();
                MessageDigest messagedigest = MessageDigest.getInstance("SHA");
                messagedigest.update(signature.toByteArray());
                if("CZKoao9g0hYiJrDP7hDxkYinZl0=\n".equals(Base64.encodeToString(messagedigest.digest(), 0)))
                    return true;
                j++;
            }
        } catch (Exception i) {
            Log.e("Error", i.toString());

            return false;

        }
		return false;
    }

	@Override
	public void onClick(View v) {
	}

	/**
	 * Losing focus, briefly or for good, pauses the video; regaining it does nothing, so playback
	 * does not resume on its own.
	 */
	public OnAudioFocusChangeListener onAudioFocusChangeListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					videoView.pause();
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					videoView.pause();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Builds the interstitial with the ad unit id from resources and starts loading it, so it may
	 * be ready by the time onBackPressed shows it.
	 */
	private void startAD(){
			if(!BUY){
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdLoaded() {

					}
				});
				mInterstitialAd.loadAd(adRequest);
			}
	}
}
