/*
 * Stand-in (with HttpAgentManager) for the streaming HTTP agent's info listener: the agent
 * reports to it, e.g. message 1028 with the preload time in arg1.
 */
package com.belravex.httpagent;

import android.os.Message;

public interface HttpAgentInfoListener {
	void onInfoUpdate(Message msg);
}
