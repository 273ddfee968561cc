/*
 * Fans out player events to every registered Android Handler by posting one new Message per
 * handler. LibFfplay adds its LocalHandler here and passes this single instance to its native
 * setup.
 */
package org.welnorel.ffplay;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
	
    public static final int EVENT_MEDIA_PREPARED			= 200;
    public static final int EVENT_MEDIA_NOT_SEEKABLE 		= 201;
    public static final int EVENT_MEDIA_SEEK_COMPLETE		= 202;
    public static final int EVENT_MEDIA_ERROR				= 203;
    public static final int EVENT_MEDIA_COMPLETE			= 204;
    
    public static final int EVENT_MEDIA_BUFFERING_START		= 100;
    public static final int EVENT_MEDIA_BUFFERING 			= 101;
    public static final int EVENT_MEDIA_BUFFERING_END 		= 102;

    public static final int ERROR_EGL_INIT_FAIL				= 256;
    public static final int ERROR_AV_UNSYNC					= 257;
    
    public static final int MediaPlayerStopped				= 262;
    
    private static EventHandler mInstance = null;
    private ArrayList<Handler> mEventHandler;
    
    public static EventHandler getInstance()
    {
    	if (mInstance == null)
    		mInstance = new EventHandler();
    	
    	return mInstance;
    }
    
    EventHandler()
    {
    	mEventHandler = new ArrayList<Handler>();
    }
    
    /**
     * Duplicates are ignored, so a handler added twice still gets each message once.
     */
    public void addHandler(Handler handler)
    {
    	if (!mEventHandler.contains(handler))
    		mEventHandler.add(handler);
    }
    public void removeHandler(Handler handler)
    {
    	mEventHandler.remove(handler);
    }
    
    public void setSubtitle(int mode, String text)
    {
    	for (int i = 0 ; i < mEventHandler.size(); i++) 
    	{
			// A fresh Message per handler, because a Message sent to one Handler cannot be sent
			// again to another.
			Message m = Message.obtain();
			m.what = LibFfplay.MEDIA_SET_SUBTITLE;
			// arg1 carries the subtitle mode read by LibFfplay's handler: 1, 0 or -1.
			m.arg1 = mode;
			m.obj = text;
			mEventHandler.get(i).sendMessage(m);
		}
    	
    }
    
    /**
     * what, arg1 and arg2 pass through unchanged; LibFfplay's handler reads what against its
     * MEDIA_ codes.
     */
    public void callback(int what, int arg1, int arg2)
    {
    	for (int i = 0 ; i < mEventHandler.size(); i++) 
    	{
    		
			Message m = Message.obtain();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			mEventHandler.get(i).sendMessage(m);
		}
    
    }
}
