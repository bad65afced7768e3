/*
 * Hosts a web app in an X5 web view and ties it to a step counter, signed step syncing and an
 * update check. onCreate binds the step service, starts the periodic sync, and posts MSG_INIT_UI
 * so that initWebView builds the web view on a later main-loop pass; it then calls checkUpdate.
 * Once the service connects, stepService is set and a handler loop copies its count into stepCount
 * every stepPollDelay ms. JsBridge.getstep and syncStepData both sign stepCount through the native
 * getFromJNI, and getstep also stores the token that sync requests send. File chooser callbacks
 * wait in uploadMessage or uploadMessageArray until onActivityResult answers them.
 */
package com.example.wzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.wzj.net.ApiClient;
import com.example.wzj.net.BaseApi;
import com.example.wzj.net.UpdateJsonParser;
import com.example.wzj.utils.DeviceUtils;
import com.example.wzj.utils.DownloadProgressUtils;
import com.example.wzj.utils.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepManager;
import com.today.step.lib.TodayStepService;
import com.vector.update_app.c;
import com.vector.update_app.d;
import com.vector.update_app.e;
import com.vector.update_app.service.DownloadService;
import com.wzjo2o.ceroblock.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BrowserActivity extends FragmentActivity  {
	/**
	 * Pending callback from the openFileChooser path. It is answered and then set to null, so a
	 * later chooser never reuses a callback that has already been answered.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending callback from onShowFileChooser. It is handled the same way as uploadMessage, but it
	 * receives an array.
	 */
	private ValueCallback<Uri[]> uploadMessageArray;
	private ViewGroup webContainer;
	private X5WebView webView;
	public static final int MSG_OPEN_TEST_URL = 0;
	public static final int MSG_INIT_UI = 1;
	/**
	 * Origin for the start page, the update check, the step sync and the bridge origin check, and
	 * it can be overridden with the "appserver" system property. fromAppServer compares it as an
	 * exact string against scheme plus "://" plus authority, so it must hold no path and no
	 * trailing slash.
	 */
	private static final String APP_SERVER = System.getProperty("appserver", "https://www.appserver.example");
	/**
	 * While this is false, MSG_OPEN_TEST_URL messages return at once and load nothing.
	 */
	private boolean autoLoadEnabled = false;
	private final int progressThreshold = 120;
	private final int progressMax = 255;
	private ProgressBar progressBar = null;
	/**
	 * Time of the first back press. exit compares the current time against it using a 2000 ms
	 * window.
	 */
	private long lastBackPressTime;// 上次点击两次退出时间
	private final int retryCount = 0;
	private Context context = null;
	private APPAplication app;
	/**
	 * Milliseconds between step polls, and also the delay before the first poll after the service
	 * connects.
	 */
	private long stepPollDelay = 500;
	/**
	 * Latest count read from the step service on the main thread. getstep reads it, and so does
	 * the sync pool thread.
	 */
	private int stepCount;
	/**
	 * This handler is built at field initialisation on the main looper. Messages with what 0 drive
	 * the self-repeating poll in StepPollCallback.
	 */
	private Handler stepPollHandler = new Handler(new StepPollCallback());
	/**
	 * Empty until a page calls getstep. Every sync request sends its value at that moment as the
	 * XPS-Token header.
	 */
	public String mToken = "";
	/**
	 * The first syncStepData call sees false, creates the scheduler and sets this flag. Every
	 * later call makes a single request instead.
	 */
	private boolean timerStarted = false;
	boolean[] optionFlags = {true, true, true, true, false, false, true};
	
	/**
	 * Native routine that takes a payload string and a millisecond timestamp string. Callers send
	 * its result as "sign" together with that same ts.
	 */
	public native String getFromJNI(final String str, final String time, Activity activity);

	static{
		// Loaded in the static initializer, so the native library is present before any instance
		// can call getFromJNI.
		System.loadLibrary("hello_jni");
	}

	private ISportStepInterface stepService;
	private ServiceConnection stepConnection;
	private ScheduledExecutorService scheduledThreadPool;
	/**
	 * Written in onPageStarted and read by the bridge methods. It is volatile so that those
	 * readers see the latest page URL.
	 */
	private volatile String pageUrl;

	/**
	 * Runs on the main looper, so initWebView and the test page loads happen on the UI thread.
	 */
	private Handler htmlLoadHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_INIT_UI:
				initWebView();
				break;
			case MSG_OPEN_TEST_URL:
				if (!autoLoadEnabled) {
					return;
				}
				String url = "file:///sdcard/outputHtml/" + "html/"
						+ Integer.toString(loadIndex) + ".html";
				if (webView != null) {
					webView.loadUrl(url);
				}
				loadIndex++;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * When this is non-null, initWebView loads it instead of APP_SERVER.
	 */
	private URL initialUrl;

	private int loadIndex = 0;

	/**
	 * Chooses what the upgrade button does: true starts a download with a progress listener, false
	 * calls manager.c().
	 */
	private boolean downloadAllowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Set before setContentView, so the window format is already translucent when the layout
		// is inflated.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

        context = this;
        setContentView(R.layout.activity_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        // The service is bound before syncStepData. The first scheduled sync runs with zero delay,
        // usually before the connection callback fires, so it likely sends step "0" and an empty
        // token.
        bindStepService();
        syncStepData();
        try {
            // Build.VERSION.SDK is a string. If parsing it fails, the catch block skips hardware
            // acceleration and creation continues.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {}

		DeviceUtils.init(this);
		// The web view is not created here. initWebView adds it to this container later.
		webContainer = findViewById(R.id.webView1);
		setupLayout();

		// The 10 ms delay moves web view creation to after onCreate has returned.
		htmlLoadHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);

        downloadAllowed = true;
        checkUpdate();
	}

	public void updateDiy(View view) {
	}

	/**
	 * Builds the request parameters (timestamp, native signature, device ID and emulator flag) and
	 * passes them through the chained calls on d.a_2, together with the latest-version URL and
	 * external storage as the target path.
	 */
	private void checkUpdate() {

        String deviceid = DeviceUtils.getDeviceId(this);

        Log.d("deviceid",deviceid);

        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String,String> params = new HashMap<>();
        String ts = String.valueOf(System.currentTimeMillis());

        String signsrc = "25";
        String sign = getFromJNI(signsrc,ts,this);
        String plainText = DeviceUtils.getSignText(this);
        // The value sent as "sign" is the native result over DeviceUtils.getSignText and the same
        // ts that is sent as "ts".
        String secret = getFromJNI(plainText, ts,this);
        params.put("ts",ts);
        params.put("sign",secret);
        params.put("deviceid",deviceid);
        // The emulator flag is sent as the text "true" or "false".
        params.put("E", String.valueOf(APPAplication.isEmulator));

        new d.a_2().a(this).a(new UpdateJsonParser())
                .c(APP_SERVER + "/Mobile/version/latest?type=1")
                .a(false)
                .a(params)
                .a(targetPath)
                .l()
                .a(new e() {
                    @Override
                    protected c a(String json) {
                        c appVersionInfo = new c();

                        // If the response has no "data" object, the else branch reports no new
                        // version and no forced update.
                        JSONObject data = JSON.parseObject(json).getJSONObject("data");
                        if (data != null){
                            String version = DeviceUtils.getVersionName(BrowserActivity.this);
                            String newVersion = data.getString("fdcVersion");

                            // Versions are split on dots. A missing segment counts as "0", so
                            // "1.2" and "1.2.0" compare equal and give "No".
                            String[] newParts = newVersion.split("\\.");
                            String[] oldParts = version.split("\\.");
                            int order = 0;
                            for (int i = 0; order == 0 && i < Math.max(newParts.length, oldParts.length); i++) {
                                String newPart = i < newParts.length ? newParts[i] : "0";
                                String oldPart = i < oldParts.length ? oldParts[i] : "0";
                                // A longer segment counts as larger, and only segments of equal
                                // length are compared as text, so "10" beats "9". For new "1.10.0"
                                // against old "1.9.2", segment 0 is equal, then "10" against "9"
                                // gives a length difference of 1, so order is 1 and the result is
                                // "Yes".
                                order = newPart.length() != oldPart.length() ? newPart.length() - oldPart.length() : newPart.compareTo(oldPart);
                            }
                            String hasNewVersion = order>0? "Yes":"No";
                            // Only the exact text "1" in fdlUpdate sets the force flag.
                            boolean forceUpdate = data.getString("fdlUpdate").equals("1")?true:false;
                            appVersionInfo
                                    .b(hasNewVersion)
                                    .c(data.getString("fdcVersion"))
                                    .d(data.getString("fdcUrl"))
                                    .e(data.getString("fdcRemark"))
                                    .g(data.getString("fdcSize"))
                                    .b(forceUpdate);
                        }else {
                            appVersionInfo.b("No").b(false);
                        }

                        return appVersionInfo;
                    }

                    @Override
                    public void a(c versionInfo, d manager) {
                        // Forwards the parsed result and the d instance to the dialog, which
                        // decides how the upgrade starts.
                        showUpdateDialog(versionInfo, manager);
                    }

                    @Override
                    public void b(String error) {

                    }

                    @Override
                    public void a() {

                    }

                    @Override
                    public void b() {

                    }
                });
    }

    /**
     * 显示更新对话窗口
     *
     * @param appVersionInfo 版本信息
     * @param manager        更新管理器
     */
    private void showUpdateDialog(c appVersionInfo, final d manager) {
		
        // The size line (the k() value, followed by a blank line) and the remark (the h() value)
        // are each added only when non-empty. If both are empty, the message is blank.
        String size = appVersionInfo.k() ;
        String remark = appVersionInfo.h();

        String message = "";
        if (!TextUtils.isEmpty(size)) {
            message += "新版本大小：" + size + "\n\n";
        }
        if (!TextUtils.isEmpty(remark)) {
            message += remark;
        }
        // The dialog has only a positive button. Its title is built from the f() value.
        new AlertDialog.Builder(this)
                .setTitle(String.format("是否升级到%s版本？", appVersionInfo.f()))
                .setMessage(message)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadAllowed) {
                            manager.a(new DownloadService.b_2() {
                                @Override
                                public void a() {
                                    DownloadProgressUtils.show(BrowserActivity.this, "下载进度", false);
                                }

                                @Override
                                public void a(float progress, long max) {

                                    // The fraction is scaled to a percentage and rounded. For
                                    // example, 0.456 becomes 46.
                                    DownloadProgressUtils.setProgress(Math.round(progress * 100));
                                }

                                @Override
                                public void a(long total) {

                                }

                                @Override
                                public boolean a(File file) {
                                    DownloadProgressUtils.dismiss();
                                    // The progress dialog is closed when the file arrives, and
                                    // true is returned from this override.
                                    return true;
                                }

                                @Override
                                public void a(String error) {
                                    Toast.makeText(BrowserActivity.this, error, Toast.LENGTH_SHORT).show();
                                    DownloadProgressUtils.dismiss();
                                }

                                @Override
                                public boolean b(File file) {
                                    return false;
                                }
                            });
                        } else {
                            manager.c();
                        }

                        // The dialog is dismissed after either branch has run.
                        dialog.dismiss();
                    }
                }).create().show();
    }
    private void adjustWebViewLayout(WebView view) {
	}
	private void startFileChooser() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		// Request code 0 is the one that onActivityResult matches in its inner switch.
		startActivityForResult(Intent.createChooser(i, "test"), 0);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The switch is on resultCode first and requestCode second. With RESULT_OK and request 0,
    	// the pending callbacks get the chosen URI. With RESULT_CANCELED they get null. Any other
    	// result code leaves them pending.
    	switch (resultCode) {
		case Activity.RESULT_OK:
			switch(requestCode)
	    	{
	    	case 0:
	    	{
	    		if(uploadMessage!=null)
	    		{
	    			// If no intent data comes back, the callback receives null rather than a URI.
	    			Uri result =
	                    data == null || resultCode != RESULT_OK ? null
	                            : data.getData();
	    			uploadMessage.onReceiveValue(result);
	            	uploadMessage = null;
	    		}
	    		
	    		if(uploadMessageArray!=null)
	            {
	                Uri result =
	                        data == null || resultCode != RESULT_OK ? null
	                                : data.getData();
	                // The array callback always receives a one-element array, and that element is
	                // null when the intent carried no data.
	                uploadMessageArray.onReceiveValue(new Uri[]{result});
	                uploadMessageArray = null;
	            }
	    	}
	    	break;
			}
			break;
		case Activity.RESULT_CANCELED:
		  if (uploadMessage != null) {
    		uploadMessage.onReceiveValue(null);
            uploadMessage = null;
    		}

		  if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
          }

		
		  break;
		}

    	
    }

    /**
     * Creates the web view, fills the container with it, installs the clients, settings and
     * bridge, and then starts the first page load.
     */
    private void initWebView() {
		webView = new X5WebView(this, null);
		webContainer.addView(webView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				Uri uri = Uri.parse(url);
				// js://webview?url=... 交给系统浏览器打开
				if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")) {
					ret = true;
					Uri param = Uri.parse(uri.getQueryParameter("url"));
					Intent intent = new Intent(Intent.ACTION_VIEW, param);
					startActivity(intent);
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded when a load starts, so the bridge judges later calls by the page now
				// being loaded.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// cancel() stops any load whose certificate fails, so such pages never show.
				sslErrorHandler.cancel();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			private View customView;
			private View customViewContainer;
			private IX5WebChromeClient.CustomViewCallback customViewCallback;

			@Override
			public void openFileChooser( ValueCallback<Uri> uploadFile, String acceptType, String capture)
			{
				// Any earlier pending callback is answered with null before it is replaced, so the
				// page waiting on it is not left hanging.
				if(uploadMessage!=null)
					uploadMessage.onReceiveValue(null);
				Log.i("test","openFileChooser 3");
				uploadMessage = uploadFile;
				startFileChooser();

			}

			@Override
			public boolean onShowFileChooser(WebView webView , ValueCallback<Uri[]> filePathArray, WebChromeClient.FileChooserParams fileChooserParams)
			{
				if(uploadMessageArray!=null)
					uploadMessageArray.onReceiveValue(null);
				Log.i("test","openFileChooser 4:"+filePathArray.toString());
				uploadMessageArray = filePathArray;
				startFileChooser();
				// Returning true means this code takes charge of answering filePathArray.
				// onActivityResult does that.
				return true;
			}
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
				return super.onJsAlert(null, url, message, jsResult);
			}

			@Override
			public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String url, String message, JsResult jsResult) {
				return super.onJsConfirm(webView, url, message, jsResult);
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				// The layout with id web_filechooser is swapped out of its parent for the
				// full-screen view, and it is kept in customViewContainer so that onHideCustomView
				// can put it back.
				FrameLayout normalView = findViewById(R.id.web_filechooser);
				ViewGroup viewGroup = (ViewGroup) normalView.getParent();
				viewGroup.removeView(normalView);
				viewGroup.addView(view);
				customView = view;
				customViewContainer = normalView;
				customViewCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				// The callback is told first, and then the full-screen view is replaced by the
				// saved layout.
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				if (customView != null) {
					ViewGroup viewGroup = (ViewGroup) customView.getParent();
					viewGroup.removeView(customView);
					viewGroup.addView(customViewContainer);
				}
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				TbsLog.d("SdkDemo", "url: " + url);
				// Each choice in this prompt shows only a toast. No file is fetched here.
				new AlertDialog.Builder(BrowserActivity.this)
						.setTitle("allow to download？")
						.setPositiveButton("yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												BrowserActivity.this,
												"fake message: i'll download...",
												Toast.LENGTH_LONG).show();
									}
								})
						.setNegativeButton("no",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												BrowserActivity.this,
												"fake message: refuse download...",
												Toast.LENGTH_SHORT).show();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										Toast.makeText(
												BrowserActivity.this,
												"fake message: refuse download...",
												Toast.LENGTH_SHORT).show();
									}
								}).show();
			}
		});

		WebSettings webSetting = webView.getSettings();
		String ua = webSetting.getUserAgentString();
		// Pages receive the base agent string with " xgdwebview/1.0.0" appended.
		ua = ua + " xgdwebview/"  + "1.0.0";
		webSetting.setUserAgent(ua);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation storage live in app-private directories from getDir. The
		// cache size is capped only by Long.MAX_VALUE.
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setLoadWithOverviewMode(true);

		long time1 = System.currentTimeMillis();
		// initialUrl takes precedence. When it is null, the start page is the bare APP_SERVER
		// origin.
		if (initialUrl == null) {
			webView.loadUrl(APP_SERVER);
		} else {
			webView.loadUrl(initialUrl.toString());
		}
		long time2 = System.currentTimeMillis();
		TbsLog.d("time-cost", "cost time: " + (time2 - time1));
		// Scripts on the loaded page reach JsBridge as the global object xgdApp. Its methods
		// answer only when pageUrl matches APP_SERVER.
		webView.addJavascriptInterface(new JsBridge(this), "xgdApp");
		// createInstance has to run before getInstance can return the manager used for sync.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	private void setupLayout() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through web history while there is any. At the first page it falls to the
		// double-press exit, and the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
					adjustWebViewLayout(webView);
				}

			} else {
				exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A link delivered to the running activity replaces the current page. It is ignored if
		// initWebView has not run yet.
		if (intent != null && webView != null && intent.getData() != null) {
			webView.loadUrl(intent.getData().toString());
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing pending messages keeps a queued MSG_INIT_UI from building a web view after
		// destruction.
		if (htmlLoadHandler != null) {
			htmlLoadHandler.removeCallbacksAndMessages(null);
		}
		if (webView != null) {
			webView.destroy();
		}
		// Tears down the step pieces set up in onCreate: the service binding, the poll loop and
		// the sync pool. Shutting the pool down stops future periodic runs. The pool is non-null
		// here because onCreate always calls syncStepData.
		unbindService(stepConnection);
		stepPollHandler.removeCallbacksAndMessages(null);
		scheduledThreadPool.shutdown();
		Log.d("logout", "退出程序");
		super.onDestroy();
	}

	public void exit() {// 点击两次退出
		// Worked example: presses at t=0 and t=1500 ms exit the app. Presses at t=0 and t=2500 ms
		// just show the toast again and reset the timer.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(context, APPAplication.mlogoutToast, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();

		} else {
			// timerStarted is already true, so this makes one last sync request before finish and
			// System.exit(0) end the process.
			syncStepData();
			finish();
			System.exit(0);
		}
	}

	private void bindStepService() {
		app = (APPAplication) getApplication();
		// The manager is initialised with the application before the service starts. startService
		// keeps the service running on its own, apart from the binding.
		TodayStepManager.init(app);

		Intent intent = new Intent(this, TodayStepService.class);
		startService(intent);
		bindService(intent, stepConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				stepService = ISportStepInterface.Stub
						.asInterface(service);
				try {
					// Takes an immediate reading on connect and then starts the poll loop. If the
					// call throws, stepCount keeps its previous value.
					stepCount = stepService.getCurrentTimeSportStep();
					Log.d("step",stepCount+"");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				stepPollHandler.sendEmptyMessageDelayed(0, stepPollDelay);
			}

			public void onServiceDisconnected(ComponentName name) {

			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Handles what 0 by reading the service, when it is connected, and then always posting the
	 * next poll, so the loop runs until onDestroy clears the handler. If a read throws, _step
	 * stays 0 and stepCount is set to 0. Returning false lets the Handler's own handleMessage run
	 * too.
	 */
	class StepPollCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					if (stepService != null) {
						int _step = 0;
						try {
							_step = stepService.getCurrentTimeSportStep();

						} catch (RemoteException e) {
							e.printStackTrace();
						}
						if (stepCount != _step) {
							stepCount = _step;
						}
					}
					stepPollHandler.sendEmptyMessageDelayed(0, stepPollDelay);
					break;
				default:
					break;
			}
			return false;
		}
	}

	public class JsBridge {
		/**
		 * Holds the activity only through a WeakReference.
		 */
		private WeakReference<BrowserActivity> activityRef;
		public JsBridge(BrowserActivity activity) {
			activityRef = new WeakReference<BrowserActivity>(activity);
		}

		/** 只回应本应用服务器的页面 */
		private boolean fromAppServer() {
			Uri page = Uri.parse(String.valueOf(pageUrl));
			return APP_SERVER.equals(page.getScheme() + "://" + page.getEncodedAuthority());
		}

		@JavascriptInterface
		public String getsign(String userid) {
			// This default is returned unchanged for other origins, and also when any exception
			// escapes the body.
			String resultjson = "{'ver':'1.1'}";
			if (!fromAppServer()) {
				return resultjson;
			}
			try {
				String deviceid;
				String t;
				try {
					// Device ID falls back to the alternate source if DeviceUtils throws, and to
					// an empty string if that throws too.
					deviceid = DeviceUtils.getDeviceId(BrowserActivity.this);
				} catch (Exception e) {
					try {
						deviceid = com.snail.antifake.deviceid.b.b_2.a(BrowserActivity.this);
					} catch (Exception e1) {
						deviceid = "";
					}

				}
				// A null userid throws in isEmpty. The outer catch then returns the default JSON.
				// An empty or "undefined" user becomes NULLUSER with t "6", and any other user
				// gets t "5".
				if (userid.isEmpty() || userid.equals("") || userid.equals("undefined")){
					userid = "NULLUSER";
					t = "6";
				}else {
					t = "5";
				}
				String ts = String.valueOf(System.currentTimeMillis());
				// Worked example: userid "42" and deviceid "abc" on a real device give the signed
				// payload "42abc1". On an emulator it would be "42abc0".
				String signinfo = userid + deviceid;
				if (APPAplication.isEmulator) {
					signinfo = signinfo + "0";
				} else {
					signinfo = signinfo + "1";
				}
				String signstr = getFromJNI(signinfo, ts, BrowserActivity.this);
				JSONObject resultinfo = new JSONObject();
				resultinfo.put("sign", signstr);
				resultinfo.put("ts", ts);
				resultinfo.put("did", deviceid);
				resultinfo.put("ver", DeviceUtils.getVersionName(BrowserActivity.this));
				resultinfo.put("t", t);
				resultinfo.put("i", APPAplication.isEmulator);
				try {
					// s1, s2 and s3 are each optional. If one source throws, only that key is left
					// out.
					resultinfo.put("s1", com.snail.antifake.deviceid.a.a_2.a(BrowserActivity.this));
				}catch (Exception o){

				}
				try {
					resultinfo.put("s2", com.snail.antifake.deviceid.b.b_2.a(BrowserActivity.this));
				}catch (Exception o){

				}
				try {
					resultinfo.put("s3", com.snail.antifake.deviceid.b.a_2.a(BrowserActivity.this));
				}catch (Exception o){

				}
				resultjson = resultinfo.toJSONString();
				Log.i(userid, resultjson);
			} catch (Exception e) {

			}
			return resultjson;
		}

		@JavascriptInterface
		public String getstep(String token) {
			if (!fromAppServer()) {
				return "{'step':'0'}";
			}
			// The token is stored before the response is built. Every sync after this, scheduled
			// or immediate, sends it.
			mToken = token;
			String resultjson = "{'step':'0'}";
			try {
				String ts = String.valueOf(System.currentTimeMillis());
				// The step count is sent as a decimal string and signed with a fresh ts. The same
				// string is returned to the page and posted by syncStepData.
				String str = stepCount + "";
				String signstr = getFromJNI(str,ts,BrowserActivity.this);
				JSONObject resultinfo = new JSONObject();
				resultinfo.put("sign", signstr);
				resultinfo.put("ts", ts);
				resultinfo.put("t", "1");
				resultinfo.put("step", str);
				resultjson = resultinfo.toJSONString();
				syncStepData();
			} catch (Exception e) {

			}
			return resultjson;
		}
	}

	/**
	 * The first call starts a single-thread scheduler that posts the signed step count every 10
	 * minutes, starting at once. Later calls post once on the calling thread, which is the main
	 * thread from exit and the bridge's thread from getstep.
	 */
	private void syncStepData(){
		//定时跑同步数据
		if (!timerStarted) {
			timerStarted = true;
			scheduledThreadPool = Executors.newScheduledThreadPool(1); //参数：1,初始化线程数
			scheduledThreadPool.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					// The whole body is inside a try because an exception escaping one run of
					// scheduleAtFixedRate would cancel every later run.
					try {
						String ts = String.valueOf(System.currentTimeMillis());
						String str = stepCount + "";
						String signstr = getFromJNI(str,ts,BrowserActivity.this);
						HashMap<String, String> mapheader = new HashMap<>();
						// stepCount and mToken are read when each run executes, so later polls and
						// tokens show up in the next sync.
						mapheader.put("XPS-Token", mToken);
						mapheader.put("Content-Type", "application/x-www-form-urlencoded");
						Map<String, String> map = new HashMap<>();
						map.put("sign",signstr);
						map.put("ts",ts);
						map.put("t","1");
						map.put("step",str);
						ApiClient apiClient = new ApiClient();
						apiClient.post(APP_SERVER + "/mobile/running/sync", mapheader, map, new BaseApi.ResponseListener() {
							@Override
							public void onSuccess(String response) {
								Log.v("tag", response);
							}

							@Override
							public void onFailure(String message) {

							}
						});
					} catch (Exception e) {

					}
				}
			}, 0, 10, TimeUnit.MINUTES);
		}else {
			// Builds the same request as the scheduled task, but sends it only once, right now.
			try {
				String ts = String.valueOf(System.currentTimeMillis());
				String str = stepCount + "";
				String signstr = getFromJNI(str,ts,BrowserActivity.this);
				HashMap<String, String> mapheader = new HashMap<>();
				mapheader.put("XPS-Token", mToken);
				mapheader.put("Content-Type", "application/x-www-form-urlencoded");
				Map<String, String> map = new HashMap<>();
				map.put("sign",signstr);
				map.put("ts",ts);
				map.put("t","1");
				map.put("step",str);
				ApiClient apiClient = new ApiClient();
				apiClient.post(APP_SERVER + "/mobile/running/sync", mapheader, map, new BaseApi.ResponseListener() {
					@Override
					public void onSuccess(String response) {
						Log.v("tag", response);
					}

					@Override
					public void onFailure(String message) {

					}
				});
			} catch (Exception e) {

			}
		}



	}
}
