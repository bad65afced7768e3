/*
 * Robolectric tests of BrowserActivity against the local AppServer, each started through
 * Launcher.start. They cover the xgdApp JavaScript bridge, the version check and upgrade download,
 * step counting and syncing, the web view clients, file choosing, full-screen video, download
 * prompts, back-key exit and new intents. The helpers reach the inner WebView's shadow and drain
 * the main looper, and await polls for results that come from background threads.
 */
package com.example.wzj;

import static com.example.wzj.Launcher.await;
import static com.example.wzj.Launcher.page;
import static com.example.wzj.Launcher.server;
import static com.example.wzj.Launcher.start;
import static com.example.wzj.Launcher.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.today.step.lib.TodayStepService;
import com.wzjo2o.ceroblock.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * Lowercase hex MD5 of the UTF-8 text, padded to 32 digits because BigInteger drops leading
	 * zeros; the tests use it to recompute the bridge's signs.
	 */
	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	/**
	 * Fetches the object the activity registered on the inner WebView under the JavaScript name
	 * xgdApp.
	 */
	private static BrowserActivity.JsBridge bridge(BrowserActivity activity) {
		return (BrowserActivity.JsBridge) shadowOf(page(activity)).getJavascriptInterface("xgdApp");
	}

	/**
	 * Reports a page start on a host other than the server; after it, the bridge gives the fixed
	 * replies checked in the step and sign tests.
	 */
	private static void leaveForAnotherSite(BrowserActivity activity) {
		shadowOf(page(activity)).getWebViewClient().onPageStarted(page(activity), "https://example.org/", null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starting alone must load the server URL, expose the bridge, start the step service and bind
	 * it once, and sync step 0 under an empty XPS-Token.
	 */
	@Test
	public void startLoadsThePageAddsTheBridgeStartsTheStepServiceAndSyncs() throws Exception {
		BrowserActivity activity = start(null);
		assertTrue(activity.getApplication() instanceof APPAplication);
		assertEquals(server.url, shadowOf(page(activity)).getLastLoadedUrl());
		assertTrue(bridge(activity) != null);
		assertEquals(TodayStepService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
		await(() -> "0".equals(server.steps.get("")));
	}

	// 升级
	private static AlertDialog updateDialog() throws Exception {
		// The version check answers off the main thread, so the prompt has to be awaited.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Sets the version name the package manager reports for the app, the side the release is
	 * compared with.
	 */
	private static void installed(String version) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.wzjo2o.ceroblock").versionName = version;
	}

	/**
	 * 9.9.9 beats the default installed 1.0.0, and 1.10.0 must beat 1.9.0, which a plain string
	 * comparison gets wrong because "1.10.0" sorts before "1.9.0".
	 */
	@Test
	public void aNewerReleaseAsksToUpgrade() throws Exception {
		start("9.9.9");
		ShadowAlertDialog dialog = shadowOf(updateDialog());
		assertEquals("是否升级到9.9.9版本？", dialog.getTitle());
		assertEquals("新版本大小：20000B\n\n修复已知问题", dialog.getMessage());
		// Clearing the latest dialog makes updateDialog wait for the second prompt instead of
		// returning the first.
		ShadowAlertDialog.reset();
		installed("1.9.0");
		start("1.10.0");
		assertEquals("是否升级到1.10.0版本？", shadowOf(updateDialog()).getTitle());
	}

	/**
	 * An equal version, an older release (1.9.0 against 1.10.0) and no release must all stay
	 * silent.
	 */
	@Test
	public void theSameReleaseOrNoneAsksNothing() throws Exception {
		start("1.0.0");
		installed("1.10.0");
		start("1.9.0");
		start(null);
		// An absence cannot be awaited, so the test sleeps to let the background checks answer and
		// then drains the looper.
		Thread.sleep(1000);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Accepting the prompt downloads the 20000-byte file and then starts an intent with the APK
	 * MIME type for it; the progress dialog ends at 100 and closed.
	 */
	@Test
	public void upgradeDownloadsWithProgressThenInstalls() throws Exception {
		BrowserActivity activity = start("9.9.9");
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(20000, new File(install.getData().getPath()).length());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void aFailedDownloadShowsItsError() throws Exception {
		start("9.9.9");
		AlertDialog dialog = updateDialog();
		// Without a file the server answers /release/ with 404, so the download fails and
		// BaseApi's HTTP 404 message must reach a toast.
		server.file = null;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("HTTP 404"));
	}

	// 计步
	private static BrowserActivity walk30Steps() throws Exception {
		// The counter is added before the activity starts so the step service can register with
		// it; readings 1000 and 1030 are cumulative, and the tests expect 1030 - 1000 = 30 steps.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(counter);
		BrowserActivity activity = start(null);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1000}).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1030}).build());
		// Advances the main looper by 500 ms of virtual time so the tasks due in that time run
		// before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	@Test
	public void theSensorsStepsReachTheStepCount() throws Exception {
		assertEquals(30, (int) ReflectionHelpers.getField(walk30Steps(), "stepCount"));
	}

	/**
	 * getstep answers JSON with the step, t 1, ts and a sign, e.g. MD5("30" + ts +
	 * "com.wzjo2o.ceroblock"), and syncs the step under the token it is given.
	 */
	@Test
	public void getstepAnswersTheSignedStepsAndSyncsThemUnderTheToken() throws Exception {
		BrowserActivity activity = walk30Steps();
		JSONObject answer = new JSONObject(bridge(activity).getstep("token1"));
		assertEquals("30", answer.getString("step"));
		assertEquals("1", answer.getString("t"));
		assertEquals(md5("30" + answer.getString("ts") + "com.wzjo2o.ceroblock"), answer.getString("sign"));
		await(() -> "30".equals(server.steps.get("token1")));
		leaveForAnotherSite(activity);
		// Off the server's site getstep answers a fixed zero and does not keep token2, so mToken
		// still holds token1.
		assertEquals("{'step':'0'}", bridge(activity).getstep("token2"));
		assertEquals("token1", activity.mToken);
	}

	// 页面
	@Test
	public void getsignSignsTheUserOrNULLUSER() throws Exception {
		// getsign signs the user id, device string, ts and package name; a user gets t 5, while
		// "undefined" is signed as NULLUSER with t 6.
		BrowserActivity activity = start(null);
		BrowserActivity.JsBridge bridge = bridge(activity);
		// The device string is the Android ID followed by 0 on an emulator or 1 otherwise, e.g.
		// 5a6b7c8d9e0f1a2b1 on a device.
		String device = "5a6b7c8d9e0f1a2b" + (APPAplication.isEmulator ? "0" : "1");
		JSONObject user = new JSONObject(bridge.getsign("u1"));
		assertEquals(md5("u1" + device + user.getString("ts") + "com.wzjo2o.ceroblock"), user.getString("sign"));
		assertEquals("5", user.getString("t"));
		assertEquals("5a6b7c8d9e0f1a2b", user.getString("did"));
		assertEquals("5a6b7c8d9e0f1a2b", user.getString("s1"));
		assertEquals("1.0.0", user.getString("ver"));
		JSONObject nobody = new JSONObject(bridge.getsign("undefined"));
		assertEquals("6", nobody.getString("t"));
		assertEquals(md5("NULLUSER" + device + nobody.getString("ts") + "com.wzjo2o.ceroblock"), nobody.getString("sign"));
		leaveForAnotherSite(activity);
		assertEquals("{'ver':'1.1'}", bridge.getsign("u1"));
	}

	@Test
	public void jsLinksOpenOutsideOtherLinksLoadAndSslErrorsCancel() throws Exception {
		BrowserActivity activity = start(null);
		WebViewClient client = webView(activity).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView(activity), "js://webview?url=https%3A%2F%2Fexample.org%2Fa"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/a", view.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(webView(activity), server.url + "/b"));
		boolean[] cancelled = {false};
		client.onReceivedSslError(webView(activity), new SslErrorHandler() {
			@Override
			public void proceed() {
			}

			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	/**
	 * One chooser result answers both the openFileChooser and the onShowFileChooser callback:
	 * RESULT_OK gives the picked Uri, alone or in an array.
	 */
	@Test
	public void theFileChooserAnswersThePickedFileOrNull() throws Exception {
		BrowserActivity activity = start(null);
		WebChromeClient chrome = webView(activity).getWebChromeClient();
		Object[] answers = new Object[2];
		chrome.openFileChooser(uri -> answers[0] = uri, "*/*", "");
		chrome.onShowFileChooser(webView(activity), uris -> answers[1] = uris, null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://files/1");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, answers[0]);
		assertArrayEquals(new Uri[] {file}, (Uri[]) answers[1]);
		// A fresh callback is set before cancelling, so the null shows that RESULT_CANCELED
		// answers it with null.
		chrome.onShowFileChooser(webView(activity), uris -> answers[1] = uris, null);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(answers[1]);
	}

	/**
	 * The video must take the page's place in the same parent, and hiding it must call the custom
	 * view callback and put the page back.
	 */
	@Test
	public void fullScreenVideoTakesThePagesPlaceAndGivesItBack() throws Exception {
		BrowserActivity activity = start(null);
		View page = activity.findViewById(R.id.web_filechooser);
		ViewGroup content = (ViewGroup) page.getParent();
		View video = new View(activity);
		boolean[] hidden = {false};
		WebChromeClient chrome = webView(activity).getWebChromeClient();
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(content, video.getParent());
		assertNull(page.getParent());
		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertSame(content, page.getParent());
		assertNull(video.getParent());
	}

	/**
	 * Each web download raises a prompt; the first pass clicks the positive button and the second
	 * the negative, and each gives its own toast.
	 */
	@Test
	public void aDownloadAsksAndAnswersYesOrNo() throws Exception {
		BrowserActivity activity = start(null);
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
		String[] toasts = {"fake message: i'll download...", "fake message: refuse download..."};
		for (int i = 0; i < 2; i++) {
			shadowOf(page(activity)).getDownloadListener().onDownloadStart(server.url + "/f.zip", "", "", "application/zip", 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("allow to download？", shadowOf(dialog).getTitle());
			dialog.getButton(buttons[i]).performClick();
			idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Back first goes back in history; with none left it shows the exit toast and syncs the steps;
	 * one more back syncs again, finishes and calls System.exit(0).
	 */
	@Test
	public void backGoesBackThenWarnsThenSyncsAndExits() throws Exception {
		BrowserActivity activity = start(null);
		ShadowWebView page = shadowOf(page(activity));
		page.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, page.getGoBackInvocations());
		page.setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(APPAplication.mlogoutToast, ShadowToast.getTextOfLatestToast());
		await(() -> server.steps.containsKey(""));
		// Clearing the synced steps lets the last await prove that the second press syncs again.
		server.steps.clear();
		// System.exit would stop the test JVM, so this manager turns it into a SecurityException
		// carrying the status and allows every other check, including removing the manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			fail("no exit");
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		await(() -> server.steps.containsKey(""));
	}

	@Test
	public void aNewIntentLoadsItsUrl() throws Exception {
		BrowserActivity activity = start(null);
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url + "/news")));
		assertEquals(server.url + "/news", shadowOf(page(activity)).getLastLoadedUrl());
	}
}
