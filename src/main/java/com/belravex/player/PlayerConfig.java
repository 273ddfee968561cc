package com.belravex.player;

import com.belravex.player.core.MediaPlayerType;

/** Player settings read when a player is created. */
public class PlayerConfig {

	/** Every player is created as THRID_PARTY_PLAYER. */
	public static boolean forceThirdPartyPlayer = false;

	/** URLs go through the local HTTP agent (HttpAgentManager) when it is available. */
	public static boolean useHttpAgent = false;

	/** Handed to HttpAgentManager.configure when the agent is used. */
	public static String httpAgentOption = "";

	/** The backend behind THRID_PARTY_PLAYER, and the library LibManagerFactory manages for it. */
	public static MediaPlayerType thirdPartyPlayerType = MediaPlayerType.INSTANCE_B_CYBER;
}
