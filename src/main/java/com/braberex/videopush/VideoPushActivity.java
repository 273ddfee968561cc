/*
 * Runs a small local server and shows how to reach it. onCreate binds views, starts the server,
 * then shows its address as text and as a QR code pointing at its web page. The server receives
 * this activity and a VideoPushHandler for passing requests back. openPlaying launches
 * PlayingActivity with the pushed URL under the "page" extra that PlayingActivity requires. Back
 * closes the screen, and onDestroy stops the server.
 */
package com.braberex.videopush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.live.R;
import com.braberex.net.AppUtils;
import com.braberex.net.Logger;

import java.io.IOException;

public class VideoPushActivity extends Activity {

	private int mPort;
	private Handler mHandler = new VideoPushHandler(this);
	private EagleServer mEagleServer;


	private boolean mIsRunning = false;

	private void startServer() {
		// Tries ports downward from 12369, up to 15 attempts covering 12369 to 12355. Each
		// IOException lowers the port by one, and mIsRunning stays false if no attempt succeeds.
		mPort = 12369;
		int tries = 15;

		while(tries>0) {
			try {
				mEagleServer = new EagleServer(mPort);
				mEagleServer.start();
				mEagleServer.setActivity(this);
				mIsRunning = true;
				break;
			} catch (IOException e) {
				tries--;
				mPort--;
				e.printStackTrace();
			}
		}
		Logger.verbose("", "mEagleServer.isAlive()" + mEagleServer.isAlive());
		// The handler is attached only after the loop, once the port search is over.
		mEagleServer.setHandler(mHandler);
	}

	final void openPlaying(final String url) {
		Intent intent = new Intent(this, PlayingActivity.class);
		intent.putExtra("page", url);
		startActivity(intent);
	}

	private void stopServer() {
		mEagleServer.stop();
		mIsRunning = false;
		Logger.verbose("", "mEagleServer.isAlive()" + mEagleServer.isAlive());
	}

	private void showAddress() {
		logDisplayInfo();
		// Both the text and the QR code use the port the server reports, which may be below 12369
		// after retries.
		String ipTxt = "http://" + AppUtils.getLocalIp(this) + ":" + mEagleServer.getPort();
		mTextView.setText(ipTxt);
		String qrTxt = "http://" + AppUtils.getLocalIp(this) + ":" + mEagleServer.getPort()
				+ "/webIndex.html";
		mImageView.setImageBitmap(QrCodeUtil.createQrCode(qrTxt, 200));
	}

	private TextView mTextView;
	private ImageView mImageView;
	private void bindViews() {
		mTextView = (TextView)findViewById(R.id.videopush_textView);
		mImageView = (ImageView)this.findViewById(R.id.videopush_imgview);
	}

	private void closeScreen() {
		this.finish();
	}

	private void logDisplayInfo() {
		Point mPoint = new Point();
		getWindowManager().getDefaultDisplay().getSize(mPoint);
		Logger.verbose("", "the screen size is " + mPoint.toString());

		Logger.verbose("", "the screen size is " + mPoint.toString());

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（1：160）
		int densityDPI = dm.densityDpi; // 屏幕密度（每寸像素：120/160/240/320）
		Logger.verbose("  DisplayMetrics", "xdpi=" + dm.xdpi + "; ydpi=" + dm.ydpi);
		Logger.verbose("  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;

		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on both down and up, so the default handling never runs; only the
			// down event closes the screen.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				closeScreen();
			}

			return true;
		}

		consumed = super.dispatchKeyEvent(event);

		return consumed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videopush);
		bindViews();
		startServer();
		showAddress();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The server is stopped when the screen is destroyed, whether it closed through back or
		// otherwise.
		stopServer();
	}

}
