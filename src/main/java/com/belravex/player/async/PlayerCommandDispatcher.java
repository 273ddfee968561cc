/*
 * Turns each public call into a Message on a HandlerThread's queue, so the executor's do-methods
 * run one at a time, in send order, on that thread rather than the caller's. Play and set-time
 * carry their arguments in msg.obj, and the other commands are empty messages. The executor is
 * held by the Handler for the dispatcher's whole life, and destroy ends the looper after doDestroy
 * returns.
 */
package com.belravex.player.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Runs a backend's commands one after another, in the order given, on a worker thread of its
 * own. destroy runs doDestroy last and ends the thread.
 */
public class PlayerCommandDispatcher {

	public interface PlayerCommandExecutor {
		void doDestroy();

		void doPause();

		void doResume();

		void doSetDataSourceAndPlay(String url, boolean useAgent, long time);

		void doSetTime(long time);

		void doStop();
	}

	private static final int CMD_PLAY = 1;
	private static final int CMD_STOP = 2;
	private static final int CMD_PAUSE = 3;
	private static final int CMD_RESUME = 4;
	private static final int CMD_SET_TIME = 5;
	private static final int CMD_DESTROY = 6;

	private final HandlerThread thread;
	private final Handler handler;

	public PlayerCommandDispatcher(String threadName, final PlayerCommandExecutor executor) {
		thread = new HandlerThread(threadName);
		thread.start();
		// The Handler is bound to the worker's looper, so handleMessage runs there; the thread is
		// started first because getLooper waits for that looper to exist.
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CMD_PLAY:
					// setDataSourceAndPlay packs url, a boxed Boolean and a boxed Long in that
					// order, and these casts depend on it.
					Object[] args = (Object[]) msg.obj;
					executor.doSetDataSourceAndPlay((String) args[0], (Boolean) args[1], (Long) args[2]);
					break;
				case CMD_STOP:
					executor.doStop();
					break;
				case CMD_PAUSE:
					executor.doPause();
					break;
				case CMD_RESUME:
					executor.doResume();
					break;
				case CMD_SET_TIME:
					executor.doSetTime((Long) msg.obj);
					break;
				case CMD_DESTROY:
					executor.doDestroy();
					// After quitSafely, new messages are refused, while ones already due in the
					// queue are still handled first.
					thread.quitSafely();
					break;
				default:
					break;
				}
			}
		};
	}

	public void setDataSourceAndPlay(String url, boolean useAgent, long time) {
		// useAgent autoboxes to Boolean and time to Long, matching the casts in handleMessage.
		handler.obtainMessage(CMD_PLAY, new Object[] { url, useAgent, time }).sendToTarget();
	}

	public void stop() {
		handler.sendEmptyMessage(CMD_STOP);
	}

	public void pause() {
		handler.sendEmptyMessage(CMD_PAUSE);
	}

	public void resume() {
		handler.sendEmptyMessage(CMD_RESUME);
	}

	public void setTime(long time) {
		handler.obtainMessage(CMD_SET_TIME, time).sendToTarget();
	}

	public void destroy() {
		handler.sendEmptyMessage(CMD_DESTROY);
	}
}
