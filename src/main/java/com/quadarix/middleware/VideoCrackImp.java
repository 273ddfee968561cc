/*
 * Runs URL parsing and update checks off the caller's thread and reports parse results through one
 * callback. Public calls post messages to a handler on a HandlerThread that the constructor
 * starts. ACTION_PARSE and ACTION_UPDATE each start a worker thread, and each worker posts
 * ACTION_CALLBACK or ACTION_UPDATE_FINISH back to the same handler. As a result, the callback and
 * the install both run on the handler thread. runningParses links the two paths: while any parse
 * is counted, the install is retried every 2 seconds. init should supply the context first,
 * because the workers pass mContext to UrlParser and UpdaterImp.
 */
package com.quadarix.middleware;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.updater.UpdaterImp;
import com.quadarix.middleware.urlparser.UrlParser;
import com.quadarix.middleware.utils.MemoryCache;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoCrackImp implements IVideoCrack
{

	final static int ACTION_PARSE = 0;
	final static int ACTION_UPDATE = 1;
	final static int ACTION_UPDATE_FINISH = 2;
	final static int ACTION_CALLBACK = 3;
	private static final String VERSION = "1.1";
	/**
	 * Number of parses running. Counted up on the handler thread and down on each parse worker
	 * thread, so an install waits until the last of overlapping parses ends.
	 */
	final AtomicInteger runningParses = new AtomicInteger();
	IParseCallback parseCallback = null;
	HandlerThread eThread = new HandlerThread("VideoCrackImp");

	ParserEventHandler eHandle = null;
	Context mContext;
	public static final String TAG = "VideoCrackImp";

	public VideoCrackImp() {
		eThread.start();
		eHandle = new ParserEventHandler(eThread.getLooper());
	}

	public class ParserEventHandler extends Handler
	{
		public ParserEventHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ACTION_PARSE:
				runningParses.incrementAndGet();
				// Counted before the worker starts, so an update finish arriving meanwhile is
				// deferred.
				parserImp((String) msg.obj, msg.arg1);
				break;
			case ACTION_UPDATE:
				updateImp(mContext);
				break;
			case ACTION_UPDATE_FINISH:
				synchronized (this)
				{
					// 正在解析时推迟安装
					if (runningParses.get() > 0)
					{
						// The pending finish messages are removed first so that only one deferred
						// install stays queued. Message.obtain copies msg because the looper
						// recycles the original after handleMessage returns.
						eHandle.removeMessages(ACTION_UPDATE_FINISH);
						eHandle.sendMessageDelayed(Message.obtain(msg), 2000);
						break;
					}
				}
				UpdaterImp updater = (UpdaterImp) msg.obj;
				if (updater != null)
					updater.install();
				break;
			case ACTION_CALLBACK:
				// Status 0 means success and carries a MediaInfo. Any other status passes null and
				// the error code from arg2.
				if (msg.arg1 == 0)
				{
					if (parseCallback != null)
						parseCallback.onParseEvent(msg.arg1,
								(MediaInfo) msg.obj, 0);
				} else
				{
					if (parseCallback != null)
						parseCallback.onParseEvent(msg.arg1, null, msg.arg2);
				}
				break;

			default:
				break;
			}
		}
	}

	final void parserImp(final String url, final int curTimestamp)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 初始化UrlParser
				UrlParser.getInstance().init(mContext);
				// 开始解析
				IParseResult result = UrlParser.getInstance().parser(url,
						curTimestamp);
				// The result is posted before the count drops, so the callback is queued ahead of
				// any install that this decrement releases.
				Message msg = eHandle.obtainMessage();
				msg.what = ACTION_CALLBACK;
				msg.obj = result.getMediaInfo();
				msg.arg1 = result.getParserStatus();
				msg.arg2 = result.getErrCode();
				eHandle.sendMessage(msg);
				synchronized (this)
				{
					runningParses.decrementAndGet();
				}
			}
		});
		t.start();
	}

	final void updateImp(Context context)
	{
		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				UpdaterImp updater = new UpdaterImp();
				updater.init(mContext);
				// The finish message is sent only when both check and download return true.
				// Otherwise nothing is reported.
				if (updater.check())
				{
					if (updater.download())
					{
						Message msg = eHandle.obtainMessage();
						msg.what = ACTION_UPDATE_FINISH;
						msg.obj = updater;
						eHandle.sendMessage(msg);
					}
				}
			}
		});
		t.start();
	}

	@Override
	public String getVersion()
	{
		return VERSION;
	}

	@Override
	public void init(Context context)
	{
		mContext = context;
	}

	@Override
	public void parser(String url, long timestamp)
	{
		// A cache hit answers without starting a parse thread and leaves runningParses unchanged.
		MediaInfo mi = (MediaInfo) MemoryCache.getInstance()
				.getCache(url, timestamp);
		if (mi != null)
		{
			Message msg = eHandle.obtainMessage();
			msg.what = ACTION_CALLBACK;
			msg.obj = mi;
			msg.arg1 = 0;
			eHandle.sendMessage(msg);
			return;
		}
		Message msg = eHandle.obtainMessage();
		msg.what = ACTION_PARSE;
		msg.obj = url;
		// The long timestamp is narrowed to fit arg1, so a value above 2147483647 keeps only its
		// low 32 bits. The cache lookup above still uses the full long.
		msg.arg1 = (int) timestamp;
		eHandle.sendMessage(msg);

	}

	@Override
	public void setCallback(IParseCallback callback)
	{
		parseCallback = callback;
	}

	@Override
	public void update()
	{
		eHandle.sendEmptyMessage(ACTION_UPDATE);

	}
}
