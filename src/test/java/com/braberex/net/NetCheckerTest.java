/*
 * Tests that the network checker reports each connectivity change to its listener until it is
 * stopped or confirmed. Each change is simulated by setting the shadow ConnectivityManager's
 * active network and broadcasting CONNECTIVITY_ACTION.
 */
package com.braberex.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetCheckerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper after the broadcast runs the checker's receiver before the next
	 * change is made.
	 */
	private void connectivityChanges(NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The result is a network in the CONNECTED state of the given type, with subtype 0 and
	 * available set to true.
	 */
	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void reportsEachStateUntilStoppedOrConfirmed() {
		List<Integer> states = new ArrayList<>();
		NetChecker checker = new NetChecker();
		checker.start(app, states::add);

		connectivityChanges(network(ConnectivityManager.TYPE_WIFI));
		connectivityChanges(network(ConnectivityManager.TYPE_MOBILE));
		connectivityChanges(null);
		connectivityChanges(network(ConnectivityManager.TYPE_ETHERNET));
		// Wi-Fi and Ethernet are reported as 1, mobile as 0 and no active network as -1.
		assertEquals(Arrays.asList(1, 0, -1, 1), states);

		// After stop, the next change adds nothing, so four states remain.
		checker.stop(app);
		connectivityChanges(null);
		assertEquals(4, states.size());

		NetChecker confirmed = new NetChecker();
		confirmed.start(app, states::add);
		connectivityChanges(network(ConnectivityManager.TYPE_MOBILE));
		// The mobile change before confirmation is still reported as 0. After onConfirmed, the
		// loss of network is not reported.
		confirmed.onConfirmed(app);
		connectivityChanges(null);
		assertEquals(Arrays.asList(1, 0, -1, 1, 0), states);
	}
}
