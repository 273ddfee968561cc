/*
 * Tests that a playing record saved to the live preferences is read back with its tag id, channel
 * code and channel id.
 */
package com.braberex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.braberex.model.PlayingRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePrefsTest {

	@Test
	public void playingRecordIsKeptForTheNextStart() {
		LivePrefs prefs = LivePrefs.getInstance(RuntimeEnvironment.getApplication());
		// Before anything is saved, the stored record reports itself as not valid.
		assertFalse(prefs.getPlayRecord().isValid());

		prefs.savePlayingRecord(new PlayingRecord(7, "cctv5", 2));
		PlayingRecord record = prefs.getPlayRecord();
		assertEquals(7, record.tagId);
		assertEquals("cctv5", record.channelCode);
		assertEquals(2, record.channelId);
	}
}
