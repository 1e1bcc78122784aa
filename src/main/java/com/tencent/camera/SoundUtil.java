/*
 * Plays short camera sounds from raw resources through one shared SoundPool, and skips all
 * playback when GlobalConfig's silent code is 1. Each resource ID is loaded on first use and its
 * sample ID is cached in a map. The first request for a sound only starts the load, and the load
 * listener plays it. Later requests play the cached sample at once.
 */
package com.tencent.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebraqzonesdk.R;

import java.util.HashMap;

public class SoundUtil {
	private static final String TAG = "SoundUtil";
	private Context mContext;
	private SoundPool mSoundPool;
	/**
	 * Maps a raw resource ID to the sample ID that SoundPool.load returned for it.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	private static SoundUtil mSoundUtil = null;

	public static SoundUtil instance(Context context) {
		if (mSoundUtil == null) {
			// Keeps the application context rather than the caller's, so the shared instance does
			// not hold on to an Activity.
			mSoundUtil = new SoundUtil(context.getApplicationContext());
		}
		return mSoundUtil;
	}

	private SoundUtil(Context context) {
		mContext = context;
		mSoundPoolMap = new HashMap<Integer, Integer>();
		// At most 3 streams play at once, on the music stream.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		// A sample is loaded on its first request, so it is played once its load completes.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0) {
					soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
				}
			}
		});
	}

	public void playFocusing() {

	}
	
	public void playFocusSound(boolean bSuccessed) {
		if (bSuccessed) {
		    playResSound(R.raw.zebra_focus_success);
		} else {
			playResSound(R.raw.zebra_focus_failed);
		}
	}

	public void playResSound(int soundResID) {
		if (GlobalConfig.getSilentCode() == 1) {
			return;
		}
		Integer itSound = mSoundPoolMap.get(new Integer(soundResID));
		if (itSound == null) {
			try {
				itSound = mSoundPool.load(mContext, soundResID, 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// load() returns an int, so itSound is still null only if load threw. In that case
			// nothing is cached, and the next call for the same resource tries the load again.
			if (itSound == null) {
				return;
			}
			mSoundPoolMap.put(new Integer(soundResID), itSound);
			return;
		}
		mSoundPool.play(itSound, 1.0f, 1.0f, 0, 0, 1.0f);
	}

}
