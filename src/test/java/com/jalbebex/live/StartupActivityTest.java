package com.jalbebex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braberex.model.ChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Before
	public void setUp() throws Exception {
		LiveApp.fresh();
	}

	@Test
	public void startsTheMainScreenPlaying() {
		MainActivity main = LiveApp.launch();
		ChannelManager cm = ChannelManager.getInstance();
		for (int i = 0; i < cm.getGroupCount(); i++) System.out.println("GROUP " + cm.getGroupName(i));
		System.out.println("PLAYING " + MainActivity.playingChannel.name + " " + main.currentSourceUrl);
		assertTrue(main.player.isPlaying());
	}
}
