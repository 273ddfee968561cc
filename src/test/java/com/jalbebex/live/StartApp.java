/*
 * Launches the app inside Robolectric as the launcher would: StartupActivity is built, the intent
 * it starts is read back, and MainActivity is built from that intent. StubServer, a wired network
 * and fixed-length media are set up first. Robolectric creates no real surfaces, so the surface
 * callbacks are fired by hand. waitFor then steps the main looper until playback runs, after which
 * the screen's texts are printed and the decor view is rendered to a PNG.
 */
package com.jalbebex.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Starts the app as a user does, against the stand-in server: the launcher's StartupActivity, then
 * the main screen it opens. Prints what the main screen shows and writes target/main-screen.png.
 * The host's part only: a 1280x720 TV screen on a wired network, a video decoder
 * (Robolectric's MediaPlayer) and the video surface coming up. Run: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before StartupActivity is built, because setup() runs its create and resume
		// steps at once.
		StubServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Ethernet network is reported; StartupActivityTest shows that a mobile type
		// first brings up a confirmation dialog instead.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		// Every data source reports 4*3600*1000 = 14,400,000 ms, four hours, of duration and a
		// preparation delay of zero.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4 * 3600 * 1000, 0));

		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		android.content.Intent[] next = new android.content.Intent[1];
		// The one-slot array carries the intent out of the lambda, since getNextStartedActivity
		// takes it off the queue and would not return it a second time.
		waitFor(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		for (View v : views(main.getWindow().getDecorView())) {
			if (v instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				// The list is copied so that callbacks added or removed inside surfaceCreated do
				// not disturb this loop.
				for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
					cb.surfaceCreated(holder);
				}
			}
		}
		waitFor(() -> main.player.isPlaying() && main.epgListAdapter != null
				&& main.playerState.getLoadingVisibility() != View.VISIBLE);

		System.out.println("Groups:");
		for (String line : texts(main.findViewById(R.id.tag_recyclerview), R.id.tv_tagName)) {
			System.out.println("  " + line);
		}
		System.out.println("Channels of the group:");
		RecyclerView channels = (RecyclerView) main.findViewById(R.id.channel_recyclerview);
		// Only rows that have been laid out are children, so channels off screen are not printed.
		for (int i = 0; i < channels.getChildCount(); i++) {
			View row = channels.getChildAt(i);
			String programme = row.findViewById(R.id.rl_program).getVisibility() == View.VISIBLE
					? "  (" + text(row, R.id.tv_program) + ")" : "";
			System.out.println("  " + text(row, R.id.tv_channelName) + programme);
		}
		System.out.println("Playing: " + text(main.findViewById(R.id.channel_tips_view), R.id.tv_channel_name)
				+ ", source " + main.currentSourceName + " " + main.currentSourceUrl);
		// focusedIndex indexes the adapter's programme list, and an index outside that list
		// throws.
		System.out.println("Programme: " + main.epgListAdapter.getPrograms().get(main.playerState.focusedIndex).title);

		View screen = main.getWindow().getDecorView();
		// At mdpi one dp is one pixel, so this is the laid-out decor size, about 1280x720.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come from the NATIVE graphics mode set on the class.
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is wall-clock time, since the looper's own clock is moved by hand below.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the main screen did not come up");
			}
			// Each round moves the main looper 50 ms ahead, running whatever became due, then
			// sleeps 5 ms so that background threads get real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/**
	 * The walk is depth-first, with each parent before its children; a view that is not a
	 * ViewGroup gives a one-element list.
	 */
	private static ArrayList<View> views(View root) {
		ArrayList<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) root).getChildAt(i)));
		}
		return all;
	}

	private static ArrayList<String> texts(View root, int id) {
		ArrayList<String> texts = new ArrayList<>();
		for (View v : views(root)) {
			if (v.getId() == id) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
