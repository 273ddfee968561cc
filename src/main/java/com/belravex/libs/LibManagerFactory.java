/*
 * Picks the library manager for a requested library type: a CyberPlayer request is served by
 * CyberPlayerLibManager or FfplayLibManager, depending on the configured third-party player type,
 * and every other type gets null.
 */
package com.belravex.libs;

import android.content.Context;

import com.belravex.player.PlayerConfig;
import com.belravex.player.core.MediaPlayerType;

public class LibManagerFactory {

	public static final String TAG = "LibManagerFactory";

	public static LibManagerInterface getLibManager(Context context,
			LibTypes libType) {
		if (libType == LibTypes.LIB_CYBERPLAYER) {
			if (PlayerConfig.thirdPartyPlayerType == MediaPlayerType.INSTANCE_B_CYBER) {
				return CyberPlayerLibManager.getInstance(context);
			} else {
				return FfplayLibManager.getInstance(context);
			}
		}

		return null;
	}

	public static enum LibTypes {
		LIB_CYBERPLAYER, LIB_P2P;
	};
}
