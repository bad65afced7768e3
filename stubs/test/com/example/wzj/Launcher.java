// Stand-in for the device that hosts the app: starts BrowserActivity in Robolectric against AppServer and prints its screen.
package com.example.wzj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.wzj.utils.X5WebView;
import com.today.step.lib.TodayStepService;
import com.wzjo2o.ceroblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	static AppServer server;

	/** The host's part: the server holding release (null for none), the device's id and the step service's binder; then the activity and its start page. */
	static BrowserActivity start(String release) throws Exception {
		if (server == null) {
			server = new AppServer();
			System.setProperty("appserver", server.url);
		}
		server.version = release;
		server.file = new byte[20000];
		server.steps.clear();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
		// Robolectric starts no real service for bindService, so the binder from a step service
		// built here is registered for that service's component.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class),
				Robolectric.setupService(TodayStepService.class).onBind(null));
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// A real WebView calls onPageStarted itself as it loads, but Robolectric's shadow loads
		// nothing, so the test calls it with the server's URL.
		shadowOf(page(activity)).getWebViewClient().onPageStarted(page(activity), server.url, null);
		return activity;
	}

	/** Runs the main thread until condition holds, for at most 5 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static X5WebView webView(BrowserActivity activity) {
		return (X5WebView) ((ViewGroup) activity.findViewById(R.id.webView1)).getChildAt(0);
	}

	static WebView page(BrowserActivity activity) {
		return (WebView) webView(activity).getView();
	}

	@Test
	public void launch() throws Exception {
		BrowserActivity activity = start("9.9.9");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("page: " + shadowOf(page(activity)).getLastLoadedUrl());
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		System.out.println("steps: " + ReflectionHelpers.getField(activity, "stepCount"));
	}
}
