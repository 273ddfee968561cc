package com.jalbebex.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.braberex.data.NetworkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubs.server.StubServer;

/** What the tests of the main screens share: a fresh app, the host's network and media, waiting, keys. */
final class LiveApp {

	/** The app's singletons and flags, which would otherwise outlive a test's application. */
	private static final String[] SINGLETONS = { "com.braberex.model.ChannelManager", "com.braberex.data.LivePrefs",
			"com.braberex.data.NetworkManager", "com.braberex.data.ChannelHistoryDb", "com.braberex.user.UserManager",
			"com.braberex.user.HistoryManager", "com.jalbebex.live.MainViewHolder", "com.jalbebex.appmanager.AppStoreManager",
			"com.braberex.update.UpdateManager", "com.belravex.videoparser.VideoParser", "com.dranorix.library.LibraryManager",
			"com.dranorix.peertopeer.client.P2PClient", "com.belravex.libs.CyberPlayerLibManager", "com.belravex.libs.FfplayLibManager",
			"com.belravex.player.PlayerFactory" };

	private LiveApp() {
	}

	/** Starts the stand-in server and forgets what an earlier test left in the app's singletons. */
	static void fresh() throws Exception {
		StubServer.start();
		forget();
		AppFlags.netConfirmed = false;
		MainActivity.playingChannel = null;
		network(ConnectivityManager.TYPE_ETHERNET);
		// live streams run for hours; look-back playlist items (…/live/m3u8/…/n.ts) for 10 s
		media(url -> new ShadowMediaPlayer.MediaInfo(url.contains("/live/m3u8/") ? 10000 : 4 * 3600 * 1000, 0));
	}

	/** Closes the main screens a test opened and stops their requests, so none reaches a later test. */
	static void close() throws Exception {
		for (ActivityController<MainActivity> c : controllers) {
			if (c.get().player != null) {
				c.pause();
			}
			if (!c.get().isDestroyed()) {
				c.stop().destroy();
			}
			Field queue = MainActivity.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			stop((RequestQueue) queue.get(c.get()));
		}
		controllers.clear();
		stop(NetworkManager.getInstance().getRequestQueue());
		forget();
	}

	private static void stop(RequestQueue queue) {
		if (queue != null) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
	}

	private static void forget() throws Exception {
		for (String name : SINGLETONS) {
			Field f = Class.forName(name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The host's decoder: what each URL plays like (its length, and when it is ready). */
	static void media(Function<String, ShadowMediaPlayer.MediaInfo> byUrl) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			try {
				Field url = DataSource.class.getDeclaredField("dataSource");
				url.setAccessible(true);
				return byUrl.apply((String) url.get(ds));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The host's active network: a ConnectivityManager type, or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (its clock stepMs at a time) until cond holds; fails after 20 s. */
	static void waitFor(int stepMs, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			sleep(3);
		}
	}

	/** Lets the app's clock run on by ms, in steps of 50 ms (1 s for minutes). */
	static void run(long ms) {
		long step = ms > 60000 ? 1000 : 50;
		for (long t = 0; t < ms; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			sleep(2);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher's screen, as the system starts it. */
	static StartupActivity startup() {
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/** The intent the activity started last, once it has started one. */
	static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(50, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launch as a user does: the start screen, then the main screen it opens, playing. */
	static MainActivity launch() {
		return main(started(startup()));
	}

	/** The controller of the main screen that main() started last. */
	static ActivityController<MainActivity> controller;
	private static final ArrayList<ActivityController<MainActivity>> controllers = new ArrayList<>();

	/** The main screen as the system starts it for the intent, before its video surface is up. */
	static ActivityController<MainActivity> open(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		controllers.add(controller);
		return controller;
	}

	static MainActivity main(Intent intent) {
		MainActivity main = open(intent).get();
		surfaces(main);
		waitFor(20, () -> main.player != null && main.player.isPlaying());
		return main;
	}

	/** The host's part of a video surface: it is created once the player has put it up. */
	static void surfaces(Activity activity) {
		ArrayList<View> views = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), views);
		for (View v : views) {
			if (v instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
					cb.surfaceCreated(holder);
				}
			}
		}
	}

	private static void collect(View v, ArrayList<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * A remote key as the system delivers it: down and up through the activity; an arrow that nothing
	 * took moves the focus to the next view that way. Then the looper runs.
	 */
	static void key(Activity activity, int keyCode) {
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
			int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
					: keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
			View focused = activity.getWindow().getDecorView().findFocus();
			View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(300);
	}

	/** Runs what should end the app and checks that it goes as far as System.exit(0). */
	static void expectExit(Runnable exitPath) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			exitPath.run();
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			org.junit.Assert.assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** The text of the last toast (the app's toasts are a custom view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t);
	}

	/** The texts of all toasts shown so far in the test. */
	static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add(text(t));
		}
		return texts;
	}

	private static String text(Toast t) {
		return ((TextView) t.getView().findViewById(R.id.toast)).getText().toString();
	}
}
