/*
 * Saves blacklist JSON and checks that BlackList reports the device as listed when its model,
 * upper-cased and padded with spaces, is under "blacklist", and as EXIF-listed when its maker is
 * under "exifBlacklist".
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

	@Test
	public void listedModelOrMakerIsBlackListed() throws Exception {
		BlackList list = new BlackList(RuntimeEnvironment.getApplication());
		assertFalse(list.isInBlackList());

		list.save("{\"blacklist\":[\"OTHER-1\",\" " + Build.MODEL.toUpperCase() + " \"],\"exifBlacklist\":[\"OTHER-2\"]}");
		assertTrue(new BlackList(RuntimeEnvironment.getApplication()).isInBlackList());
		assertFalse(list.isInExifBlackList());

		// This save holds no "blacklist" key, and the model entry from the previous save no longer
		// counts.
		list.save("{\"exifBlacklist\":[\"" + Build.MANUFACTURER + "\"]}");
		assertFalse(list.isInBlackList());
		assertTrue(list.isInExifBlackList());
	}
}
