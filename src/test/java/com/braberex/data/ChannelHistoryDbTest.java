/*
 * Tests the channel history store. Saving a channel that is already stored updates its record
 * instead of adding another. Records come back newest first, and the history holds at most twenty.
 */
package com.braberex.data;

import static org.junit.Assert.assertEquals;

import com.braberex.model.PlayingRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class ChannelHistoryDbTest {

	@Test
	public void savedChannelsComeBackNewestFirstAndASecondSaveUpdates() {
		ChannelHistoryDb db = ChannelHistoryDb.getInstance(RuntimeEnvironment.getApplication());
		db.saveChannel("cctv1", 2, 100);
		db.saveChannel("cctv2", 7, 200);
		// The second save of cctv1 replaces the first, so two records remain, and cctv1 with time
		// 300 leads.
		db.saveChannel("cctv1", 2, 300);

		LinkedList<PlayingRecord> records = db.getChannelHistory();
		assertEquals(2, records.size());
		assertEquals("cctv1", records.get(0).channelCode);
		assertEquals(300, records.get(0).lastTime);
		assertEquals(7, records.get(1).tagId);
	}

	@Test
	public void onlyTheNewestTwentyAreKept() {
		ChannelHistoryDb db = ChannelHistoryDb.getInstance(RuntimeEnvironment.getApplication());
		// Twenty-five saves with rising times 1001 to 1025 leave ch6 to ch25.
		for (int i = 1; i <= 25; i++) {
			db.saveChannel("ch" + i, 2, 1000 + i);
		}
		assertEquals(20, db.getChannelHistory().size());

		db.deleteInvalidData();
		// Saving ch3 again with its old time 1003 is older than every kept record. The list still
		// holds 20, with ch25 first and ch6 last.
		db.saveChannel("ch3", 2, 1003);
		LinkedList<PlayingRecord> records = db.getChannelHistory();
		assertEquals(20, records.size());
		assertEquals("ch25", records.getFirst().channelCode);
		assertEquals("ch6", records.getLast().channelCode);
	}
}
