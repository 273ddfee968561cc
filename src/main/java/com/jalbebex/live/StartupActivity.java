/*
 * Startup screen. It plays a splash animation, checks the network type, starts the parser and
 * security modules, and queues four Volley requests: two channel lists, an image list and an app
 * list. Listener classes call back into its package-private fields and methods. The main screen
 * opens only once splashDone, liveListLoaded, liveList2Loaded and netOk are all true; each
 * listener or dialog button that sets one of them then calls startMainIfReady, which starts
 * MainActivity and finishes this activity.
 */
package com.jalbebex.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.jalbebex.appmanager.AppStoreManager;
import com.braberex.analytics.EventReporter;
import com.braberex.data.ApiUrls;
import com.braberex.data.LivePrefs;
import com.braberex.data.NetworkManager;
import com.braberex.model.ChannelManager;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;
import com.braberex.net.NetImage;
import com.braberex.user.UserManager;
import com.belravex.security.Security;
import com.belravex.videoparser.VideoParser;

import java.util.Comparator;

public class StartupActivity extends Activity {

	/**
	 * Set in initSdk and read by AppListSuccessListener when the app list arrives.
	 */
	AppStoreManager appManager ;

	private View img = null;

    /**
     * Readiness flags read by startMainIfReady; the package-private ones are set by the separate
     * listener classes.
     */
    boolean splashDone = false ;
    boolean liveListLoaded = false ;
    boolean liveList2Loaded = false ;
    private boolean netOk = false ;

	/**
	 * One instance serves both buttons of the mobile-network dialog, and the two are told apart by
	 * view id.
	 */
	private class NetDialogClickListener implements View.OnClickListener {
		
		Dialog dialog ;

		public NetDialogClickListener(Dialog dialog) {
			super();
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.net_notify_dialog_bt_ok){
                // netOk must be set before startMainIfReady runs. AppFlags.netConfirmed is also
                // read by PlayerHandler message 30, which confirms without showing the dialog
                // again.
                netOk = true ;
                AppFlags.netConfirmed = true ;
                startMainIfReady() ;
                if(dialog != null){
			        dialog.dismiss() ;
                }
			}
			else if(v.getId() == R.id.net_notify_dialog_bt_cancel){
                exitApp() ;
			}
			
		}
	}
	
	/**
	 * Math.random() is in [0,1), so the cast truncates to 0..bound-1 for a positive bound. For
	 * example, a bound of 35 gives 0..34, and a bound of 0 always gives 0.
	 */
	final int randomIndex(int bound){
		return (int)(Math.random()*bound);
	 }
	
	/**
	 * Downloads url under key and records it in LivePrefs for "loadingBg" or "startUp"
	 * (case-insensitive); any other key is only downloaded.
	 */
	final void cacheImage(String key,String url){
		NetImage netImage = new NetImage(getApplicationContext(), key);
		netImage.download(url, 0, null);
        if(key.equalsIgnoreCase("loadingBg")){
            LivePrefs.getInstance(this).setLoadingBg(url);
        }
        else if(key.equalsIgnoreCase("startUp")){
            LivePrefs.getInstance(this).setStartBg(url);
        }
	}

    /**
     * These request fields are built when the activity object is constructed, before onCreate, and
     * are queued once in startRequests.
     */
    private JsonObjectRequest liveListRequest = new JsonObjectRequest(ApiUrls.channelsUrl(), null, new LiveListSuccessListener(this), new LiveListErrorListener(this));

    private JsonObjectRequest liveList2Request = new JsonObjectRequest(ApiUrls.liveChannelsUrl(), null, new LiveList2SuccessListener(this), new LiveList2ErrorListener(this));

    private StringRequest appListRequest = new StringRequest(
            AppStoreManager.getInstance().getAppListUrl(), new AppListSuccessListener(this), new AppListErrorListener(this));
	
	/**
	 * Non-static, so instances are created through an activity, as in activity.new ImageItem().
	 */
	class ImageItem{
		String url;
		int weight;
	}
	
	/**
	 * Orders ImageItems by ascending weight; the raw Comparator casts both arguments, so it only
	 * accepts ImageItem elements.
	 */
	class WeightComparator implements Comparator{
		
		public int compareWeight(ImageItem el1, ImageItem el2){
		   return Integer.compare(el1.weight, el2.weight);
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			
			return compareWeight((ImageItem)lhs, (ImageItem)rhs);
		}
	}

	private JsonObjectRequest imageListRequest = new JsonObjectRequest("http://live.streamapp.example/image/list.php", null, new ImageListSuccessListener(this), new ImageListErrorListener(this));

	private void startRequests() {
		// The manager must be initialized before getRequestQueue is called.
		NetworkManager.getInstance().init(getApplicationContext());
		RequestQueue queue = NetworkManager.getInstance().getRequestQueue();
		// A start after Finish (the process kept) appends to empty lists, not to the last ones.
		ChannelManager.getInstance().clear();
		queue.add(liveListRequest);
        queue.add(liveList2Request);
        queue.add(imageListRequest);
        queue.add(appListRequest);

		// Initialized after the requests are queued; Volley responses are delivered later on the
		// main thread.
		UserManager.getInstance().init(getApplicationContext());
	}
	
	private Animation splashAnimation ;

	private void initViews() {

		setContentView(R.layout.activity_startup);

		splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);
		// splashAnimationListener is a field initializer and so is already set here, even though
		// it is declared further down; it must be attached before loadSplashImage starts the
		// animation.
		splashAnimation.setAnimationListener(splashAnimationListener);
		img = findViewById(R.id.img);
		AppUtils.setupView(img);

		loadSplashImage();
	}
	
	private void checkNetwork(){
		
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case is handled
		// like an unavailable network.
		NetworkInfo netInfo = connManager.getActiveNetworkInfo() ;
		if (netInfo != null && netInfo.isAvailable()) {
			
			if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				
				Logger.warn("StartupActivity", "net check result : mobile") ;
				// On mobile data, netOk stays false until the dialog's OK button sets it.
				showNetDialog();
				
			}
			else{
				Logger.info("StartupActivity", "net check result : ok");
				// No startMainIfReady call is needed here: this runs inside onCreate, before any
				// animation or Volley callback can have set the other flags.
				netOk = true ;
			}
		
		}
		else{
			Logger.warn("StartupActivity", "net check result : no net") ;
			showNoNetDialog();
		}
	}

	private void showNoNetDialog(){
		Logger.debug("StartupActivity", "show net check result dialog.");
		// This dialog offers no way to continue; both its button and BACK exit the app.
		Dialog dialog = new Dialog(StartupActivity.this) ;
		dialog.setContentView(R.layout.nonet_notify_dialog);
		
		Button bt = (Button)dialog.findViewById(R.id.nonet_notify_dialog_bt_ok);
		dialog.setOnKeyListener(new NoNetKeyListener(this, dialog));
		bt.setOnClickListener(new NoNetClickListener(this, dialog));
		
		dialog.show() ;
	}
	
	private void showNetDialog() {
		
		Logger.debug("StartupActivity", "show net check result dialog.");
		Dialog dialog = new Dialog(StartupActivity.this) ;
		dialog.setContentView(R.layout.net_notify_dialog);
		
		NetDialogClickListener listener = new NetDialogClickListener(dialog) ;
		
		Button bt_ok = (Button)dialog.findViewById(R.id.net_notify_dialog_bt_ok);
		Button bt_cancel = (Button)dialog.findViewById(R.id.net_notify_dialog_bt_cancel);
		
		bt_ok.setOnClickListener(listener);
		bt_cancel.setOnClickListener(listener);
		
		dialog.show() ;
	}

    // Opens the main screen once the splash, both live lists and the network check are done.
    final void startMainIfReady(){
        if(splashDone && liveListLoaded && netOk && liveList2Loaded){
            // Volley and animation callbacks run on the main thread, so the flags are read and
            // written on one thread.
            startActivity(new Intent(StartupActivity.this, MainActivity.class));
            finish();
        }
    }

    private Animation.AnimationListener splashAnimationListener = new SplashAnimationListener(this);

	private void loadSplashImage(){
		
		LivePrefs pref = LivePrefs.getInstance(StartupActivity.this) ;
		String url = pref.getStartBg() ;
		// A stored URL longer than six characters is loaded into img; anything shorter falls back
		// to the bundled background drawable.
		if(url.length() > 6){
			
			NetImage netImage = new NetImage(getApplicationContext(), "startUp");
			netImage.loadInto(img, url, 0, null);
		}
		else{
			img.setBackgroundResource(R.drawable.background);
		}
		// The animation starts whichever image is used, and its end sets splashDone.
		img.startAnimation(splashAnimation);
	}

    final void retryLoad(){
		
		// Each call starts a new thread running RetryTask, so every failed or empty main list
		// starts another one.
		new Thread(new RetryTask(StartupActivity.this)).start() ;
	}
	
	final void exitApp(){
		// Ends the whole process, not just this activity, so queued requests and background
		// threads stop as well.
		finish();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	
	public void initSdk() {
		VideoParser.getInstance().setContext(getApplicationContext());
		// Parser initialization runs on its own thread and nothing here waits for it;
		// DelayedParseTask checks isLuaReady before parsing.
		VideoParserInitThread initThread = new VideoParserInitThread(this);
		initThread.start();

		// The return code is only logged; startup continues whatever it is.
		int ret = Security.GetInstance().InitModule(getApplicationContext(), 3);
		Security.GetInstance().SetUserID("");
		
		Logger.debug("StartupActivity", "sec return : " + ret) ;

		// Must be set before the app-list response arrives; onCreate calls initSdk before
		// startRequests.
		appManager = AppStoreManager.getInstance() ;
	}
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// HOME or BACK on key-down exits the process; the event is still passed to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN){ 
		    switch (event.getKeyCode()) {
		    case KeyEvent.KEYCODE_HOME:
		    case KeyEvent.KEYCODE_BACK:
		    	exitApp() ;
		        break;
		    default:
		    	break ;
		    }
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initViews starts the splash animation first. checkNetwork may set netOk or show a
		// dialog, and initSdk sets appManager before startRequests queues the requests whose
		// listeners use it.
		initViews();
		checkNetwork();
		initSdk() ;
		startRequests();
        EventReporter.reportBaseInfo(this);
	}

	@Override
	protected void onStop(){
		super.onStop() ;
	}


}
