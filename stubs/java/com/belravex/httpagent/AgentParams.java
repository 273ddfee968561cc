/*
 * Stand-in (with HttpAgentManager) for the streaming HTTP agent's parameters: the query
 * ("token=...&ts=...") the agent would add to the requests of a CDN stream. Kept for the agent.
 */
package com.belravex.httpagent;

public class AgentParams {

	private static String params = "";

	public static synchronized void setParams(String query) {
		params = query;
	}
}
