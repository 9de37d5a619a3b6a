/*
 * Runs the app's web front end in one WebView and lets its pages call native code through a bridge
 * registered as "js". onCreate configures the view, serves bundled static files from assets/www
 * instead of the network, and loads either a login page or the app page with the saved identity in
 * its query; onResume reloads after thirty idle minutes. Bridge methods persist flags as one
 * private file per key, mirror schedules into the system calendar, request permissions, run
 * third-party login and sharing, and chain photo pick, crop and upload through onActivityResult.
 * Native results reach the page as evaluateJavascript calls posted to the main thread.
 */
package com.meltalor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every page call lands in JavaScriptInterface on a WebView background thread, so work that
 * touches views or the window is posted with runOnUiThread. Persisted state lives in the key files
 * handled by load and save rather than in fields, and it survives restarts.
 */
public class ScheduleActivity extends AppCompatActivity {
    private long exitTime = 0;
    /**
     * Passed to WXAPIFactory.createWXAPI and registerApp in onCreate; the resulting api is what
     * jumpToWechatMini sends its requests through.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Compared with the stored "version" key in checkRating, so changing it makes the next
     * checkRating call restart the per-version counter at 1. Also returned to the page by
     * getCurrentVersion.
     */
    private static String currentVersion = "4.0";
    /**
     * Returned to the page unchanged by getCurrentVersionCode.
     */
    private static int currentVersionCode = 10;
    /**
     * Static and null until onCreate has run, so jumpToWechatMini must not be reached before the
     * activity has been created.
     */
    public static IWXAPI api;
    /**
     * Cached first child of the content frame, filled lazily by setFitSystemWindow.
     */
    private View contentViewGroup;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private WebView webView;
    /**
     * Last coordinates found by getLocation or getLocationForSearch. They start at 0 and keep
     * their previous values whenever a lookup fails, so a failed lookup can report stale or zero
     * coordinates.
     */
    private static double latitude = 0;
    private static double longitude = 0;
    /**
     * Set to null when an action mode ends; static, so every instance of this activity shares it.
     */
    private static ActionMode mActionMode;
    /**
     * Schedule ids recovered from calendar event descriptions by loadAllSavedSchedules. Being
     * static, the set outlives the activity and only grows; a recreated activity adds the same ids
     * again, and the set absorbs them as duplicates.
     */
    private static HashSet<String> existedSchedules = new HashSet<String>();
    /**
     * Blob name for the avatar upload. It stays empty until the page calls setUserGuid, and every
     * instance reads the same static value.
     */
    private static String userGuid = "";
    /**
     * Clipboard service assigned in onCreate; copyLink and getCopyText use it and would hit a null
     * reference if called before that assignment.
     */
    public static ClipboardManager cm = null;
    /**
     * Action-mode callback that reduces a menu to copy and paste entries, keeping items by their
     * visible title in English or Chinese and removing everything else.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Adds a copy item first, then keeps only items titled copy or paste in either language.
        // Ids of the other items are gathered during the scan and removed afterwards, because
        // removing inside the index loop would shift later items down and skip one item for every
        // removal.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add("复制");
            List<Integer> indexList = new ArrayList<>();
            for(int i = 0 ;i < menu.size();i++){
                MenuItem menuItem = menu.getItem(i);
                String title = menuItem.getTitle().toString();
                if ("Copy".equals(title)||"Paste".equals(title)||"复制".equals(title)||"粘贴".equals(title)) {
                    menuItem.setVisible(true);//允许显示
                    menuItem.setEnabled(true);//允许点击
                }else{
                    menuItem.setVisible(false);
                    menuItem.setIcon(R.drawable.ic_launcher_foreground);
                    indexList.add(menuItem.getItemId());
                }
            }
            for(int i = 0 ; i < indexList.size() ; i++){
                menu.removeItem(indexList.get(i));
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Drops the static reference once the mode has finished so the ended mode is not kept
            // reachable.
            mActionMode = null;
        }

        // Returning false tells the framework the menu was not changed during prepare, so the menu
        // filtered at creation is shown as it is.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that creates it; as a field
     * initializer it is built while the activity is constructed on the main thread, so its toast
     * runs there. It shows the "userName" string from the message bundle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String userName = msg.getData().getString("userName");
            Toast.makeText(getApplicationContext(), userName, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Reads a string from the application's manifest meta-data. It returns "" only when the app's
     * own package cannot be found; a key absent from the bundle yields null from Bundle.getString,
     * which string concatenation in the URLs turns into the text null.
     */
    private String getMetaData(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "";
    }
    /**
     * Applies the same copy-and-paste filtering to action modes the system starts, such as WebView
     * text selection, before the superclass sees the mode.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        try
        {
            // ActionMode.setType exists only from API 23; catching Error as well as Exception
            // keeps older platforms from crashing on the missing method, and the filtering below
            // still runs.
            mode.setType(ActionMode.TYPE_PRIMARY);
        }
        catch(Exception e)
        {
        }
        catch(Error err)
        {
        }

        List<Integer> indexList = new ArrayList<>();
        for(int i = 0 ;i < menu.size();i++){
            MenuItem menuItem = menu.getItem(i);
            String title = menuItem.getTitle().toString();
            if ("Copy".equals(title)||"Paste".equals(title)||"复制".equals(title)||"粘贴".equals(title)) {
                menuItem.setVisible(true);//允许显示
                menuItem.setEnabled(true);//允许点击
            }else{
                menuItem.setVisible(false);
                menuItem.setIcon(R.drawable.ic_launcher_foreground);
                indexList.add(menuItem.getItemId());
            }
        }
        for(int i = 0 ; i < indexList.size() ; i++){
            menu.removeItem(indexList.get(i));
        }
        super.onActionModeStarted(mode);
    }
    /**
     * Uploads the cropped avatar file as a block blob named after userGuid in the "headimages"
     * container, with the account read from the AzureStorageConnectionString meta-data. Returns
     * true only after the upload call returns; every failure, including a bad connection string,
     * shows a toast and yields false.
     */
    private boolean uploadToAzure(File file)
    {
        try
        {
            String storageConnectionString = getMetaData(this,"AzureStorageConnectionString");

            CloudStorageAccount account = CloudStorageAccount.parse(storageConnectionString);
            com.microsoft.azure.storage.blob.CloudBlobClient serviceClient = account.createCloudBlobClient();
            com.microsoft.azure.storage.blob.CloudBlobContainer container =serviceClient.getContainerReference("headimages");
            // 以用户guid为名上传头像
            CloudBlockBlob blob = container.getBlockBlobReference(userGuid);

            // The buffer is sized from the file length. The crop step creates the output file
            // empty in advance, so a cancelled crop leaves 0 bytes and the method returns false
            // here without contacting storage.
            byte[] buffer = new byte[(int)file.length()];
            FileInputStream fi = new FileInputStream(file);
            fi.read(buffer);
            fi.close();
            if(buffer.length==0)
            {
                return false;
            }
            // Uploading under the same name replaces the earlier blob, so each user keeps one
            // avatar object.
            blob.uploadFromByteArray(buffer,0,buffer.length);
            return true;
        }catch (Exception ex){
            Toast.makeText(this,"头像设置失败，请重试",Toast.LENGTH_LONG).show();
            return false;
        }
        catch (Error e)
        {
            Toast.makeText(this,"头像设置失败，请重试",Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Back presses are handed to the page's backButtonClick function. The superclass is skipped
     * for this key and onBackPressed is empty, so the activity never closes itself on back; the
     * page alone decides what back does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.evaluateJavascript(  "javascript:backButtonClick()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Second and third steps of the avatar flow started by choosePhotoCall: request 124 is the
     * gallery pick, whose image is sent to a crop activity as request 125, and request 125 uploads
     * the crop output file and tells the page to refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 124) {
            try
            {
                // A cancelled pick delivers null data, so data.getData() throws; the catch turns
                // that into a silent no-op. A null crop intent from CutForPhoto fails the same way
                // and is absorbed by the same catch.
                Uri uri = data.getData();
                if (uri != null) {
                    Intent intent = CutForPhoto(uri);
                    startActivityForResult(intent, 125);
                }
            }catch (Exception ex)
            {
            }
            catch (Error err)
            {
            }
        }
        if (requestCode == 125) {
            // resultCode is not checked; the fixed output file decides. Example: the user backs
            // out of cropping, the file stays at 0 bytes from CutForPhoto, uploadToAzure returns
            // false, and the page is not told.
            if(uploadToAzure(new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.jpg")))
            {
                // onActivityResult already runs on the main thread, so this Runnable executes
                // immediately; the page's updateUserImage is called only after a successful
                // upload.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:updateUserImage()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            }
        }
    }
    /**
     * Plays assets/<key>.mp3 once. A key with no matching asset raises IOException, which is
     * swallowed, so the page gets neither sound nor an error. Each call makes a new player, so
     * overlapping calls play at the same time.
     */
    public void playMusic(String key) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = this.getAssets().openFd(key + ".mp3");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // Each player releases itself when playback completes, the only release path once
            // start has succeeded.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare is synchronous and runs on the caller's thread, which is the bridge thread
            // when invoked through startMusic.
            player.prepare();
            player.start();
        } catch (IOException e) {
        }
    }
    /**
     * Builds the crop intent for the picked image. The output file is deleted and created empty on
     * every call, so the upload step never sees a previous crop; on an IOException it returns null
     * and the caller's catch absorbs the failed start.
     */
    private Intent CutForPhoto(Uri uri) {
        Intent intent = null;
        try {
            intent = new Intent("com.android.camera.action.CROP");
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.jpg");
            if (file.exists()) {
                file.delete();
            }//裁剪后生成一张新的图
            file.createNewFile();
            Uri outputUri = Uri.fromFile(file);
            intent.putExtra("crop", true);// 可裁剪

            // aspectX,aspectY是宽高的比例，根据自己情况修改
            if (Build.MODEL.contains("EDI-AL10") || Build.MODEL.contains("HUAWEI")) {
                // These device models receive different aspect extras from all other devices; the
                // values are passed through to the crop activity as they are.
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }

            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("scale", true);
            // With return-data false the crop result is written to EXTRA_OUTPUT instead of being
            // returned in the result intent, which is why request 125 reads the file rather than
            // the intent.
            intent.putExtra("return-data", false);
            if (uri != null)
                intent.setDataAndType(uri, "image/*");
            if (outputUri != null)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);// 将剪切的图片保存到目标Uri中
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return intent;
    }
    /**
     * On API 21 and later lets content draw under a fully transparent status bar; on API 19 and
     * 20, which lack setStatusBarColor, it falls back to the translucent status flag.
     */
    protected void setStatusBarFullTransparent() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏覆盖在contentView上面，设置透明使contentView的背景透出来
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置contentView预留状态栏的位置，防止界面上得控件和状态栏重叠
     */
    protected void setFitSystemWindow(boolean on) {
        // getChildAt(0) only finds a child after setContentView, so the first call must come after
        // layout inflation, or the cached value stays null and setFitsSystemWindows throws.
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(on);//true预留
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onStart(){
        super.onStart();

    }
    /**
     * Reloads the app page when more than 1800000 ms, that is 30 minutes, have passed since
     * lastLoad. Example: loaded at 10:00 and resumed at 10:31 gives 31 minutes, so the page
     * reloads and lastLoad moves to 10:31; resumed at 10:20, nothing happens. The resume right
     * after onCreate sees a difference near zero because onCreate has just saved lastLoad.
     */
    protected void onResume() {
        super.onResume();
        final String lastLoad = load("lastLoad");
        if((new Date()).getTime()-Long.parseLong(lastLoad)>1800000) {
            final String userId = load("openid");
            final String loginType = load("loginType");
            final String wechatUnionId = load("wechatUnionId");
            final String channelCode = getMetaData(this,"Richeng8Channel");
            final String userName = load("userName");
            final String userIcon = load("userIcon");
            // An empty startPage means the page never chose one; "1" is the default type, the same
            // rule onCreate and both login callbacks apply.
            final String startPage = load("startPage").equals("") ? "1" : load("startPage");
            // Reset before loading so further resumes within the next 30 minutes do not reload
            // again.
            save("lastLoad",String.valueOf((new Date()).getTime()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // URLEncoder.encode declares a checked exception for the charset name,
                        // hence the try; any failure leaves the current page in place.
                        webView.loadUrl("https://v3.app-server.example/app?loginType=" + loginType + "&openid=" + userId + "&channel=" + channelCode + "&type=" + startPage + "&unionid=" + wechatUnionId + "&nickname=" + userName + "&avatar=" + URLEncoder.encode(userIcon,"UTF-8") + "");
                    }catch (Exception ex)
                    {

                    }
                }
            });
        }
    }


    /**
     * Reports the user's privacy consent to MobSDK; both callbacks ignore the outcome. Every
     * ShareSDK login, bind, removal and share path in this class calls it first with true.
     */
    private void submitPrivacyGrantResult(boolean granted) {
        MobSDK.submitPolicyGrantResult(granted, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {

            }

            @Override
            public void onFailure(Throwable t) {}
        });
    }
    /**
     * Returns true whenever the activity has a window, whatever the API level. On API 23 and
     * later, darkmode true makes the status bar transparent with dark icons over a full-screen
     * layout, and false clears every system UI flag; below API 23 nothing is changed.
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {

        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            result = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkmode) {
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  // 亮色
                    }else{
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);  // 暗色
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
    /**
     * Order matters here: lastLoad is saved first so the onResume that follows creation skips its
     * reload, the layout is set before findViewById, the WXAPI is created before any bridge call
     * can reach jumpToWechatMini, and the bridge is registered together with the first page load.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        save("lastLoad",String.valueOf((new Date()).getTime()));
        // The clipboard field is static, so a newer instance of this activity overwrites it.
        cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Calls a Window method that is not public API through reflection with a fixed flag value;
        // any reflection failure only prints a stack trace and creation continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                if (!method.isAccessible())
                    method.setAccessible(true);
                method.invoke(getWindow(), 1280);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final  String channelCode = getMetaData(this,"Richeng8Channel");
        setContentView(R.layout.activity_schedule);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Lifts all StrictMode thread checks on the main thread, where the avatar upload in
            // onActivityResult does network and file work.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Needs calendar read permission; without it the query fails and loadAllSavedSchedules
        // swallows the error, leaving existedSchedules empty.
        loadAllSavedSchedules();
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                handler.cancel();
            }
        });
        WebViewClient webViewClient = new WebViewClient(){

            // Server pages stay in this WebView, where the bridge is available; any other URL,
            // other schemes included, opens BrowserActivity with the URL as an extra. Returning
            // true in both cases means the WebView never handles the navigation on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 外部网页不带js接口，在应用内浏览器中打开
                if (!url.startsWith("https://v3.app-server.example/")) {
                    startActivity(new Intent(ScheduleActivity.this, BrowserActivity.class).putExtra("url", url));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            // 静态资源从assets/www中加载
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Serves selected static files from the APK instead of the network: the URL path
                // is prefixed with "www" and opened from assets, with the MIME type chosen by
                // extension. Example: a request whose path is /static/images/a/b.png is answered
                // from assets www/static/images/a/b.png as image/png. When the asset is missing,
                // the request falls through to the network. This callback runs on a WebView
                // background thread.
                if ((request.getUrl().toString().contains("/static/images")) && (request.getUrl().toString().endsWith(".png"))) {
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("image/png", "utf-8", inputStream);
                    } catch (IOException e) {
                        return super.shouldInterceptRequest(view, request);
                    }
                }
                else if((request.getUrl().toString().contains("/static")) && (request.getUrl().toString().endsWith(".js"))){
                    // JavaScript is matched anywhere under /static, while images, fonts and CSS
                    // need their specific folder. The test uses endsWith on the full URL, so a
                    // request with a query string such as app.js?v=2 does not match and is loaded
                    // from the network.
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }
                else if((request.getUrl().toString().contains("/static/images")) && (request.getUrl().toString().endsWith(".jpg"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("image/jpeg", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }else if((request.getUrl().toString().contains("/static/images")) && (request.getUrl().toString().endsWith(".gif"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("image/gif", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }else if((request.getUrl().toString().contains("/static/images")) && (request.getUrl().toString().endsWith(".svg"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("image/svg+xml", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }
                else if((request.getUrl().toString().contains("/static/fonts")) && (request.getUrl().toString().endsWith(".woff"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("font/x-font-woff", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }
                else if((request.getUrl().toString().contains("/static/fonts")) && (request.getUrl().toString().endsWith(".ttf"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("application/x-font-truetype", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }
                else if((request.getUrl().toString().contains("/static/css")) && (request.getUrl().toString().endsWith(".css"))){
                    try {
                        String url = "www" + request.getUrl().getPath();
                        InputStream inputStream = getApplicationContext().getAssets().open(url);
                        return new WebResourceResponse("text/css", "utf-8", inputStream);
                    }catch(IOException e)
                    {
                        return super.shouldInterceptRequest(view,request);
                    }

                }


                // Everything not matched above is fetched normally.
                return super.shouldInterceptRequest(view,request);
            }

            // On a load error: show a toast, report code 5001 to Baidu statistics, and start
            // ErrorActivity with NEW_TASK and CLEAR_TASK, which removes this activity from the
            // task so back cannot return to the failed page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Toast.makeText(getApplicationContext(),"加载失败，请检查网络",Toast.LENGTH_LONG).show();
                Throwable throwable = ExceptionUtil.constructException(5001,description);
                StatService.recordException(ScheduleActivity.this,throwable);

                Intent intent = new Intent(ScheduleActivity.this,ErrorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            public void onPageFinished(WebView view, String url) {

            }
        };
        webView.setWebViewClient(webViewClient);
        // Long presses go to the page's onLongClick function. Returning true consumes the press,
        // so the WebView does not start its own text selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("javascript:onLongClick()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
                return true;
            }
        });


        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Hardware layers on API 19 and later, software rendering below that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // JavaScript must be on for the bridge and the page to work; DOM storage lets the page
        // keep its own local data across loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);


        webView.setFitsSystemWindows(true);
        Intent intent1 = getIntent();
        if (intent1 != null) {
            Bundle bundle = intent1.getExtras();
            if (bundle != null) {
                bundle.getString("from");
            }
        }

        try {
            final String openid = load("openid");
            final String loginType = load("loginType");
            final String startPage = load("startPage");
            final String wechatUnionId = load("wechatUnionId");
            final String userName = load("userName");
            final String userIcon = load("userIcon");
            final String page = startPage.equals("")?"1":startPage;
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so the third month of a year gives 2 in the middle
            // field. The value is only compared for equality with the stored one, so the offset
            // never matters here.
            String dailyName = cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+(cal.get(Calendar.DATE));
            // Both branches end with dailyStart holding today's name; the key is written only when
            // it is absent or different.
            String dailyStart = load("dailyStart");
            if(dailyStart.equals("")){
                save("dailyStart",dailyName);
            }
            else{
                if(!dailyStart.equals(dailyName))
                {
                    save("dailyStart",dailyName);

                }
            }
            // An empty openid, which is what load returns when the key file does not exist, means
            // no one is logged in, so the login page loads; otherwise the app page receives login
            // type, openid, channel, start page, union id, nickname and the URL-encoded avatar.
            if("".equals(openid)) {
                MIUISetStatusBarLightMode(this, true);
                webView.loadUrl("https://v3.app-server.example/login");
                // The same bridge type is registered under "js" in both branches, so pages call it
                // as window.js.
                webView.addJavascriptInterface( new JavaScriptInterface(), "js" );
            }else{
                MIUISetStatusBarLightMode(this, true);
                webView.loadUrl("https://v3.app-server.example/app?loginType="+loginType+"&openid="+openid+"&channel="+ channelCode +"&type="+page+"&unionid="+wechatUnionId+"&nickname="+ userName +"&avatar="+URLEncoder.encode(userIcon,"UTF-8")+"");
                webView.addJavascriptInterface( new JavaScriptInterface(), "js" );
            }
        }catch (Exception ex)
        {
            // Unlike onReceivedError, this start does not clear the task, so this activity stays
            // beneath ErrorActivity.
            Toast.makeText(getApplicationContext(),"加载失败，请检查网络",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this,ErrorActivity.class);
            startActivity(intent);
        }
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void setUserGuid(String userGuid)
        {
            setUserGuidCall(userGuid);
        }
        @JavascriptInterface
        public void removeQQAccount(){
            removeQQ();
        }
        /**
         * The stored value becomes the type parameter of every later app URL; onResume, onCreate
         * and the login callbacks read it.
         */
        @JavascriptInterface
        public void setStartPage(String page){
            save("startPage",page);
        }
        @JavascriptInterface
        public void removeWechatAccount(){
            removeWechat();
        }
        /**
         * extra must be a JSON object; a parse failure drops the event silently.
         */
        @JavascriptInterface
        public void updateTencentAdAction(String event,String extra){
            try {
                JSONObject obj = new JSONObject(extra);
                GDTAction.logAction(event, obj);
            }
            catch (Exception ex)
            {


            }
        }
        /**
         * Scans launcher activities for a package name ending in ".calendar", skipping one
         * excluded package, and launches the last match. Returns 1 whether or not a match was
         * found and launched, and 0 only when an exception occurs.
         */
        @JavascriptInterface
        public int jumpToSystemCalendar(){
            try {
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                ResolveInfo calendarInfo = null;
                for (ResolveInfo resolveInfo : list) {
                    // 通过过滤包名为日历的特征，去获取到手机日历的包名和类名
                    if (resolveInfo.activityInfo.packageName.endsWith(".calendar") && !resolveInfo.activityInfo.packageName.equals("com.youloft.calendar")) {
                        calendarInfo = resolveInfo;
                    }
                }
                if (calendarInfo != null) {
                    // 设置类名和包名
                    intent.setClassName(calendarInfo.activityInfo.packageName, calendarInfo.activityInfo.name);
                    startActivity(intent);
                }
                return 1;
            }catch (Exception ex){
                return 0;
            }
        }
        @JavascriptInterface
        public void setTencentUserUniqueID(String uniqueID){
            SetUserUniqueId(uniqueID);
        }
        /**
         * Sends the user to the home screen; this activity stays alive in the background.
         */
        @JavascriptInterface
        public void backToDesktop(){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }

        @JavascriptInterface
        public void choosePhoto(){
                // The picker opens only when read permission is already granted; otherwise
                // permission is requested with code 123 and the page has to call choosePhoto again
                // after the grant.
                if (ContextCompat.checkSelfPermission(ScheduleActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    // 第 3 个参数是请求码，便于在 onRequestPermissionsResult 方法根据请求码进行判断
                    ActivityCompat.requestPermissions(ScheduleActivity.this, permissions, 123);
                } else {
                    choosePhotoCall();
                }
        }

        @JavascriptInterface
        public void startMusic(String musicName){
            playMusic(musicName);
        }

        @JavascriptInterface
        public void startDownload(String url){
            new DownloadUtils(ScheduleActivity.this,url,"meltalor.apk");
        }

        @JavascriptInterface
        public void deleteSystemCalendarSchedule(String scheduleId){
            deleteRelatedSysSchedule(scheduleId);
        }
        /**
         * Forwards a page-side error code and message to Baidu statistics through ExceptionUtil.
         */
        @JavascriptInterface
        public void uploadBaiduException(int errorCode,String message){
            Throwable throwable = ExceptionUtil.constructException(errorCode,message);
            StatService.recordException(ScheduleActivity.this,throwable);
        }
        /**
         * attr must be a JSON object; each value is converted with getString, so {"n":3} becomes n
         * mapped to "3". Invalid JSON drops the event silently.
         */
        @JavascriptInterface
        public void onBaiduAPPTrackWithAttribute(String id,String action,int value,String attr){
            try {
                JSONObject attributeObj = new JSONObject(attr);
                Map<String, String> keyValueList = new HashMap<String, String>();
                Iterator<String> iterator = attributeObj.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    keyValueList.put(key,attributeObj.getString(key));
                }
                //baidu统计
                StatService.onEvent(ScheduleActivity.this,id, action, value,keyValueList);
            } catch (Exception e) {
            }
        }
        @JavascriptInterface
        public void onBaiduAPPTrack(String eventId,String label)
        {
            StatService.onEvent(ScheduleActivity.this,eventId,label);
        }
        /**
         * Returns the JSON array text from getSystemCalendarAllSchedules, or an exception's text
         * when reading fails, so the page has to check which one it received.
         */
        @JavascriptInterface
        public String getSystemCalendarSchedules(){
            return getSystemCalendarAllSchedules();
        }
        /**
         * True only when both read and write calendar permissions are granted.
         */
        @JavascriptInterface
        public boolean checkCalendarPermission(){
            return (ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.WRITE_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED);
        }
        /**
         * Below API 23 calendar permissions are granted at install time, so nothing is requested.
         * Code 123 is shared by every permission request in this class.
         */
        @JavascriptInterface
        public void enableCalendarRight(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                // 第 3 个参数是请求码，便于在 onRequestPermissionsResult 方法根据请求码进行判断
                ActivityCompat.requestPermissions(ScheduleActivity.this, permissions, 123);
            }
        }
        @JavascriptInterface
        public boolean isInstalled(String appKey){
            return checkAppInstalled(ScheduleActivity.this,appKey);
        }
        /**
         * Marks a phone login: only openid and loginType change, so userName and userIcon keep
         * whatever an earlier login stored.
         */
        @JavascriptInterface
        public void saveMobileLoginStatus(final String openid){
            save("openid", openid);
            save("loginType", "mobile");
        }
        @JavascriptInterface
        public void bindQQ(){
            QQBind();
        }
        @JavascriptInterface
        public void bindWechat(){
            WechatBind();
        }
        /**
         * Asks for the whole permission list at most once per install: permissionReminded is set
         * to yes before the request, so later calls do nothing even if the user denied everything.
         * load returns "" for a missing key, which is the first-run case.
         */
        @JavascriptInterface
        public void requestAllPermissions(){
            String permissionRequested = load("permissionReminded");
            if(permissionRequested==null){
                permissionRequested="";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "".equals(permissionRequested)) {
                save("permissionReminded","yes");
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};

                // 第 3 个参数是请求码，便于在 onRequestPermissionsResult 方法根据请求码进行判断
                ActivityCompat.requestPermissions(ScheduleActivity.this, permissions, 123);
            }
        }
        /**
         * Returns 1 only when both storage permissions are granted and 0 otherwise; an int rather
         * than a boolean, like checkLocationPermission.
         */
        @JavascriptInterface
        public int checkStoragePermission(){
            return ((ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)?1:0);
        }
        @JavascriptInterface
        public void requestStoragePermission(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // 第 3 个参数是请求码，便于在 onRequestPermissionsResult 方法根据请求码进行判断
                ActivityCompat.requestPermissions(ScheduleActivity.this, permissions, 123);
            }
        }
        /**
         * Returns "" until something writes the "lauchedEver" key, for example the page through
         * writeFlag.
         */
        @JavascriptInterface
        public String getLoaded(){
            return load("lauchedEver");
        }

        @JavascriptInterface
        public void requestLocationPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
                // 第 3 个参数是请求码，便于在 onRequestPermissionsResult 方法根据请求码进行判断
                ActivityCompat.requestPermissions(ScheduleActivity.this, permissions, 123);
            }

        }
        @JavascriptInterface
        public int checkLocationPermission() {
            return ((ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ScheduleActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)?1:0);
        }

        /**
         * Keys are file names in the app's files directory, so the page shares one namespace with
         * native keys such as openid, lastLoad and the per-schedule ids written by
         * registerSchedules.
         */
        @JavascriptInterface
        public void writeFlag(String key,String val){
            save(key,val);
        }
        @JavascriptInterface
        public String loadFlag(String key) {
            return load(key);
        }
        /**
         * The target store package comes from the page; when it is not installed, the
         * ActivityNotFoundException is printed and nothing opens.
         */
        @JavascriptInterface
        public void jumpToSpecifiedAppStore(String channel)
        {
            Uri uri = Uri.parse("market://details?id=com.meltalor");

            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try
            {
                intent.setPackage(channel);
                startActivity(intent);
            }catch (ActivityNotFoundException ex)
            {
                ex.printStackTrace();
            }
        }
        /**
         * The channel meta-data picks a store: four known channel values each pin a store package
         * for the market details URI, and any other value opens a web download page in whatever
         * app handles VIEW. Only the pinned-store branches catch ActivityNotFoundException.
         */
        @JavascriptInterface
        public void jumpToAppStore() {
            String channel = getMetaData(ScheduleActivity.this,"Richeng8Channel");
            Uri uri = null;
            Intent intent = null;
            if(channel.equals("tencent"))
            {
                uri = Uri.parse("market://details?id=com.meltalor");

                intent = new Intent(Intent.ACTION_VIEW,uri);
                try
                {
                    intent.setPackage("com.tencent.android.qqdownloader");
                    startActivity(intent);
                }catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }else if(channel.equals("huawei")){
                uri = Uri.parse("market://details?id=com.meltalor");

                intent = new Intent(Intent.ACTION_VIEW,uri);
                try
                {
                    intent.setPackage("com.huawei.appmarket");
                    startActivity(intent);
                }catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }else if(channel.equals("baidu")){
                uri = Uri.parse("market://details?id=com.meltalor");

                intent = new Intent(Intent.ACTION_VIEW,uri);
                try
                {
                    intent.setPackage("com.baidu.appsearch");
                    startActivity(intent);
                }catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }else if(channel.equals("oppo")){
                uri = Uri.parse("market://details?id=com.meltalor");

                intent = new Intent(Intent.ACTION_VIEW,uri);
                try
                {
                    intent.setPackage("com.oppo.market");
                    startActivity(intent);
                }catch (ActivityNotFoundException ex)
                {
                    ex.printStackTrace();
                }
            }
            else{
                uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.meltalor");
                intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }

        }

        /**
         * Counter written by checkRating; "" before the first checkRating call.
         */
        @JavascriptInterface
        public String getVersionTime() {
            return load("versionTime");
        }

        /**
         * Counts calls per app version. Example: the first call after an upgrade finds a different
         * stored version, stores currentVersion and sets the count to 1; the fifteenth call raises
         * it from 14 to 15 and asks the page to show its rating dialog; the sixteenth and later
         * calls only count.
         */
        @JavascriptInterface
        public void checkRating(String version) {
            if(currentVersion.equals(load("version"))) {
                int times = Integer.parseInt(load("versionTime")) + 1;
                save("versionTime", String.valueOf(times));
                if(times==15){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:showRatingDialog()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                }
            }else{
                save("version", currentVersion);
                save("versionTime", "1");
            }
        }
        @JavascriptInterface
        public String getCurrentVersion() {
            return currentVersion;
        }

        @JavascriptInterface
        public int getCurrentVersionCode() {
            return currentVersionCode;
        }

        /**
         * Logs out by clearing openid, userIcon, userName and loginType, then removes the stored
         * WeChat and QQ authorization; wechatUnionId and startPage are kept. An empty openid sends
         * the next onCreate to the login page.
         */
        @JavascriptInterface public void quit() {
            save("openid", "");
            save("userIcon", "");
            save("userName", "");
            save("loginType", "");
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount(true);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.removeAccount(true);
        }

        @JavascriptInterface
        public void wechatLogin(){
            WechatLogin();
        }

        @JavascriptInterface
        public void showToast(String value){
            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
        }
        /**
         * Routes a content link by source channel. For some channels an installed native app gets
         * the link rewritten to its URL scheme, and the code falls through to a VIEW intent; when
         * the app is missing, a WeChat mini program is opened with an id cut from the link and the
         * method returns. Some channels always use the mini program, one only rewrites, and
         * unknown channels open the link as it is.
         */
        @JavascriptInterface
        public  void openUrlWithInfo(String channel,String url) {
            if (channel.equals("Moreticket")) {
                if (checkAppInstalled(ScheduleActivity.this, "com.juqitech.niumowang")) {
                    url = url.replace("https://www.moretickets.com/content/", "moretickets://moretickets.com/show_detail?showId=");
                }else{
                    // The id is everything after the last slash, so a link ending in
                    // /content/12345 gives 12345.
                    String showId = url.substring(url.lastIndexOf("/")+1);
                    jumpToWechatMini("gh_c8a9d3816b00","pages/show-detail/show-detail?showId="+showId);
                    return;
                }
            }
            else if(channel.equals("Hudong8")){
                    String showId = url.substring(url.lastIndexOf("/")+1);
                    // Drops the page suffix, so a tail of 678.html gives 678.
                    showId = showId.replace(".html","");
                    jumpToWechatMini("gh_79d765050a08","pages/detail/detail?id="+showId);
                    return;
            } else if (channel.equals("Gewara")) {
                if(checkAppInstalled(ScheduleActivity.this, "com.sankuai.movie")){
                    try {
                        // Only the last path segment is kept and placed between a fixed scheme
                        // prefix and a URL-encoded web path; the Throwable catch leaves the link
                        // unchanged on any failure.
                        String id = url.substring(url.lastIndexOf("/") + 1);
                        String beginStr = "meituanmovie://www.meituan.com/web?url=";
                        String headStr = "https%3A%2F%2Fh5.dianping.com%2Fapp%2Fmyshow%2F%23%2Fdetail%2F";
                        String endStr = "%3Futm_source%3Dmsite";
                        url = beginStr+headStr+id+endStr;

                    }catch  (Throwable e){
                    }

                }else{
                    // The mini-program id is whatever remains after removing the fixed prefix; a
                    // link with another prefix is passed whole.
                    String id = url.replace("http://www.gewara.com/detail/", "");
                    jumpToWechatMini("gh_d9004ba7511f","pages/show/detail/index?id="+id);
                    return;
                }
            } else if (channel.equals("Huodongxing")) {
                {
                    String id = url.substring(url.lastIndexOf("/") + 1);
                    jumpToWechatMini("gh_c08a056da18f","pages/event-detail/event-detail?id="+id);
                    return;
                }
            } else if (channel.equals("DoubanApp")) {
                if(checkAppInstalled(ScheduleActivity.this, "com.douban.frodo")){
                    try {
                        String type ="movie";
                        // 最后一个字符之前的最后一个"/"之后的部分
                        int startIndex = url.substring(0, url.length() - 1).lastIndexOf("/") + 1;
                        // Example: for a link x/subject/123/ the search skips the final slash,
                        // finds the slash before 123, and typeStr becomes 123/ with the trailing
                        // slash kept, so the scheme link ends in movie/123/.
                        String typeStr = url.substring(startIndex);

                        String beginStr = "douban://douban.com/";
                        url = beginStr + type + "/" + typeStr;
                    }catch  (Throwable e){
                    }

                }else{
                    // Same cut as the installed case, so the mini-program id also keeps a trailing
                    // slash when the link has one.
                    String movieId = url.substring(url.substring(0, url.length() - 1).lastIndexOf("/") + 1);
                    jumpToWechatMini("gh_c9bfaa84f27b","pages/subject/subject?id="+movieId);
                    return;
                }
            }

            else if (channel.equals("Douban")) {
                // This channel has no fallback: without the app, the original link is opened by
                // the VIEW intent at the end.
                if(checkAppInstalled(ScheduleActivity.this, "com.douban.frodo")){
                    try {
                        String type ="event";
                        int startIndex = url.substring(0, url.length() - 1).lastIndexOf("/") + 1;
                        String typeStr = url.substring(startIndex);

                        String beginStr = "douban://douban.com/";
                        url = beginStr + type + "/" + typeStr;
                    }catch  (Throwable e){
                    }

                }
            } else if (channel.equals("Damai")) {
                if(checkAppInstalled(ScheduleActivity.this, "cn.damai")){
                    try {
                        String beginStr = "damai://V1/ProjectPage?id=";
                        // The rewrite removes one fixed item prefix; a link in any other form
                        // keeps extra text in the id.
                        String id = url.replace("https://detail.damai.cn/item.htm?id=","");
                        url = beginStr + id;
                    }catch  (Throwable e){
                    }

                }else{
                    // Without the app, the id is everything after the last '=', so a query ending
                    // in id=610 gives 610.
                    int lastIndex=url.lastIndexOf("=");
                    String id = url.substring(lastIndex+1);
                    jumpToWechatMini("gh_8f607e128043","pages/detail/item?id="+id);
                    return;
                }
            } else if (channel.equals("Netease")) {
                if(checkAppInstalled(ScheduleActivity.this, "com.netease.edu.study")){
                    try {
                        // java.util.Base64 exists only from API 26; on older platforms the missing
                        // class is absorbed by the Throwable catch and the original link is opened
                        // instead.
                        url = "yktaphone://open.url?url=" + Base64.getEncoder().encodeToString(url.getBytes());
                    }catch  (Throwable e){
                    }

                }else{
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    jumpToWechatMini("gh_c71e5010d8fb","pages/index/index?view=false&url="+URLEncoder.encode(url));
                    return;
                }
            }else if(channel.equals("8264")){
                // The id follows the last hyphen, so a link ending in -9876 gives 9876; the rest
                // of the link is discarded.
                int lastIndex=url.lastIndexOf('-');
                String id = url.substring(lastIndex+1);
                url = "pages/activity/detail?id=" +id;
                jumpToWechatMini("gh_c3847a530ce4",url);
                return;
            }
            // No catch here: a link that no installed app can view throws
            // ActivityNotFoundException back to the bridge.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ScheduleActivity.this.startActivity(intent);
        }

        /**
         * Not annotated, so pages cannot call it; any failure to start BrowserActivity is
         * swallowed.
         */
        private void OpenBrowser(String url){
            try {
                Intent mIntent = new Intent(ScheduleActivity.this,
                        BrowserActivity.class);
                mIntent.putExtra("url", url);
                ScheduleActivity.this.startActivity(mIntent);
            } catch (Exception e) {
            }
        }
        /**
         * Like openUrlWithInfo but keyed on the link's host: known hosts are rewritten to an
         * installed app's scheme, one host always opens a mini program, and everything else is
         * opened with a VIEW intent.
         */
        @JavascriptInterface
        public void openUrl(String url) {
            if(url.contains("https://www.moretickets.com")){
                if(checkAppInstalled(ScheduleActivity.this, "com.juqitech.niumowang")){
                    url = url.replace("https://www.moretickets.com/content/","moretickets://moretickets.com/show_detail?showId=");
                }
            }else if(url.contains("https://ke.qq.com")){
                if(checkAppInstalled(ScheduleActivity.this, "com.tencent.edu")){
                    url = url.replace("https://ke.qq.com/course/", "tencentedu://openpage/coursedetail?courseid=");
                }
            }else if(url.contains("https://study.163.com")){
                if(checkAppInstalled(ScheduleActivity.this, "com.netease.edu.study")){
                    try {
                        url = "yktaphone://open.url?url=" + Base64.getEncoder().encodeToString(url.getBytes());
                    }catch  (Throwable e){
                    }

                }
            }else if(url.contains("https://detail.damai.cn")){
                if(checkAppInstalled(ScheduleActivity.this, "cn.damai")){
                    try {
                        String beginStr = "damai://V1/ProjectPage?id=";
                        String id = url.replace("https://detail.damai.cn/item.htm?id=","");
                        url = beginStr + id;
                    }catch  (Throwable e){
                    }

                }
            }
            else if(url.contains("gewara.com")){

                //http://www.gewara.com/detail/695161
                String id = url.replace("http://www.gewara.com/detail/", "");
                // The mini-program id is the link with the fixed detail prefix removed.
                jumpToWechatMini("gh_d9004ba7511f","pages/show/detail/index?id="+id);
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            ScheduleActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void qqLogin(){
            QQLogin();
        }

        /**
         * Puts the link on the clipboard as plain text with a fixed label and confirms with a
         * short toast.
         */
        @JavascriptInterface
        public void copyLink(final String url) {
            ClipData mClipData = ClipData.newPlainText("日程吧", url);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(getApplicationContext(), "已经复制到粘贴板", Toast.LENGTH_SHORT).show();

        }
        /**
         * Returns the first clipboard item as text, or "" when the clipboard holds nothing.
         */
        @JavascriptInterface
        public String getCopyText(){
            String resultStr = "";
            ClipData primaryClip = cm.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                resultStr=primaryClip.getItemAt(0).getText().toString();
            }
            return resultStr;
        }
        /**
         * Maps a short key to a video app's package and launches that app.
         */
        @JavascriptInterface
        @SuppressLint("NewApi")
        public void openApp(final String key){
            //开启key直播并跳转
            String packageName = "";
            String appName = "";
            if(key.equals("cctv")){
                packageName = "cn.cntv";
                appName = "央视影音";
            }else if(key.equals("aiqiyi")){
                packageName = "com.qiyi.video";
                appName = "爱奇艺";
            } else if(key.equals("qq")){
                packageName = "com.tencent.qqlive";
                appName = "腾讯视频";
            } else if(key.equals("pptv")){
                packageName = "com.pplive.androidphone";
                appName = "PP视频";
            } else if(key.equals("youku")){
                packageName = "com.youku.phone";
                appName = "优酷视频";
            }
            // packageName starts as the "" literal and is only reassigned to other literals, so
            // when no key matched it is still that interned instance and == holds. appName is then
            // "" too, so the toast shows only its fixed prefix.
            if(packageName==""){
                Toast.makeText(getApplicationContext(), "未知的平台"+appName, Toast.LENGTH_LONG).show();
            }else{
                try{
                    PackageManager packageManager = getPackageManager();
                    // getLaunchIntentForPackage returns null when the package is absent, and
                    // startActivity(null) throws, which lands in the catch and its not-installed
                    // toast.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    startActivity(launchIntent);
                }catch(Exception e){
                    Toast.makeText(getApplicationContext(), "打开直播平台失败,可能还未安装"+appName, Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Shares to WeChat Moments through the one-key share dialog, not to a single chat.
         */
        @JavascriptInterface
        public void shareToWechat(String url, String title, String imageUrl){
            ShareToSocial(url, title, imageUrl, WechatMoments.NAME);
        }
        /**
         * Updates title and remind of the row with the JSON's id in the local schedules table; a
         * missing key or a database error is swallowed, and the connection is closed in every
         * case.
         */
        @JavascriptInterface
        public void updateSchedule(String userId,String schedule) {
            DBUtil util = DBUtil.getInstance(ScheduleActivity.this);
            try{
                util.open();
                JSONObject obj = new JSONObject(schedule);
                String updateTableSql = "update schedules set title=?,remind=? where id=?";
                util.executeSql(updateTableSql, new Object[]{obj.getString("title"), obj.getString("remind"), obj.getString("id")});
            }catch (Exception ex){}
            finally {
                util.close();
            }
        }
        /**
         * Stored as given; getSyncSystemSchedule treats "" as unset.
         */
        @JavascriptInterface
        public void setSyncSystemSchedule(String val) {
            save("syncSystemSchedule", val);
        }
        /**
         * Defaults to "1" and writes that default back, so the first read also creates the key.
         */
        @JavascriptInterface
        public String getSyncSystemSchedule() {
            String str = load("syncSystemSchedule");
            if(str==null){
                save("syncSystemSchedule", "1");
                return "1";
            }else{
                if("".equals(str)){
                    save("syncSystemSchedule", "1");
                    return "1";
                }
                else{
                    return str;
                }
            }
        }
        /**
         * Inserts the schedule into the local table; userId comes from the page argument, not from
         * the JSON. Errors are swallowed and the connection is always closed.
         */
        @JavascriptInterface
        public void addSchedule(String userId,String schedule) {
            DBUtil util = DBUtil.getInstance(ScheduleActivity.this);
            try{
                util.open();
                JSONObject obj = new JSONObject(schedule);
                String insertTableSql = "insert into schedules(id,title,userId,remind) values(?,?,?,?)";
                util.executeSql(insertTableSql, new Object[]{obj.getString("id"), obj.getString("title"), userId, obj.getString("remind")});
            }catch (Exception ex){}
            finally {
                util.close();
            }
        }
        /**
         * Deletes the local row by id; an id with no row is not an error.
         */
        @JavascriptInterface
        public void deleteSchedule(String scheduleId){
            DBUtil util = DBUtil.getInstance(ScheduleActivity.this);
            try{
                util.open();
                String updateTableSql = "delete from schedules where id=?";
                util.executeSql(updateTableSql, new Object[]{scheduleId});
            }catch (Exception ex){}
            finally {
                util.close();
            }
        }
        /**
         * Mirrors the page's schedule list into the system calendar. Each schedule's JSON is kept
         * under its id as a key file; comparing it to the incoming JSON sorts ids into added and
         * changed, their old calendar events are deleted, and only those are inserted again.
         * Unchanged schedules are left alone, and schedules missing from the list are not removed
         * here.
         */
        @JavascriptInterface
        public void registerSchedules(String userId,final String schedules)
        {
            try {
                final String savedTag = load("savedTag");
                // Runs once per install: the first call removes every event whose description
                // contains Meltalor, then sets savedTag, so later calls rely on the per-id
                // comparison.
                if (savedTag == null || savedTag.equals("")) {
                    deleteAllRecordSysSchedule();
                    save("savedTag", "yes");
                }
                JSONArray array = new JSONArray(schedules);
                HashSet<String> addedSet = new HashSet<String>();
                HashSet<String> changedSet = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String idStr = obj.getString("id");
                    // load returns "" when no file exists for this id, which marks the schedule as
                    // new.
                    String savedStr = load(idStr);
                    if (savedStr == null || savedStr.equals("")) {
                        addedSet.add(idStr);
                        save(idStr, obj.toString());
                    } else if (!savedStr.equals(obj.toString())) {
                        changedSet.add(idStr);
                        save(idStr, obj.toString());
                    }
                }
                // 删除系统日历中新增或已变更的日程，之后重新插入
                Cursor cursor = getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
                try {
                    if (cursor == null) { //查询返回空值
                        // A null cursor ends the method before the insert pass; the id files
                        // written above stay updated.
                        return;
                    }
                    // Only events whose id is in the added or changed set are deleted; other
                    // events of this app stay in the calendar.
                    int count = cursor.getCount();
                    if (count > 0) { //存在现有事件
                        cursor.moveToFirst();
                        for (int i = 0; i < count; i++) {
                            int eventID;
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String description = cursor.getString(cursor.getColumnIndex("description"));
                            // Events written by insertToCalendar carry Meltalor. plus the schedule
                            // id as description, so stripping the prefix recovers the id; a
                            // description of Meltalor.42 matches schedule 42.
                            if(description!=null) description = description.replace("Meltalor.", "");
                            if(changedSet.contains(description)||addedSet.contains(description)){
                                eventID = cursor.getInt(cursor.getColumnIndex("_id"));
                                Uri deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), eventID);
                                getContentResolver().delete(deleteUri, null, null);
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Second pass: parses each schedule and inserts it only when it was added or
                // changed. id, title, start, end, remindMinute and timeType are required; a
                // missing one throws to the outer catch and stops processing of the remaining
                // schedules. The optional fields fall back to "", 0 or an empty list.
                JSONObject obj = null;
                for (int i = 0; i < array.length(); i++)
                {
                    obj = array.getJSONObject(i);
                    String idStr = obj.getString("id");
                    String title = obj.getString("title");
                    long start = obj.getLong("start");
                    long end =obj.getLong("end");
                    List<Integer> remindMinuteList = new ArrayList<>();
                    JSONArray remindJsonArray = obj.getJSONArray("remindMinute");
                    for(int j = 0;j<remindJsonArray.length();j++){
                        int remind = remindJsonArray.getInt(j);
                        remindMinuteList.add(remind);
                    }
                    int timeType = obj.getInt("timeType");
                    String repeatType="";
                    try {
                        repeatType = obj.getString("repeat");
                    }catch (Exception ex)
                    {}
                    int interval=0;
                    try {
                        interval = obj.getInt("periodNumber");
                    }catch (Exception ex)
                    {}
                    String frequency = "";
                    try {
                        frequency = obj.getString("frequency");
                    }catch (Exception ex)
                    {}
                    List<String> weekDays = new ArrayList<>();
                    try {
                        JSONArray weekDayJsonArray = obj.getJSONArray("weekDayChoices");
                        for(int j = 0;j<weekDayJsonArray.length();j++){
                            String weekDay = weekDayJsonArray.getString(j);
                            weekDays.add(weekDay);
                        }
                    }catch (Exception ex)
                    {

                    }
                    String terminalType="";
                    try {
                        terminalType = obj.getString("terminalType");
                    }catch (Exception ex)
                    {}

                    int times=0;
                    try {
                        // terminalTimes is read as a string and parsed, so both 5 and "5" give 5;
                        // anything unparsable leaves 0.
                        times = Integer.parseInt(obj.getString("terminalTimes"));
                    }catch (Exception ex)
                    {
                    }
                    String terminalDate = "";
                    try {
                        terminalDate = obj.getString("terminalDate");
                    }catch (Exception ex)
                    {}
                    if(addedSet.contains(idStr)||changedSet.contains(idStr)) {
                        insertToCalendar(idStr,title, start, end, remindMinuteList, timeType, repeatType, interval,frequency,weekDays,terminalType,times,terminalDate);
                    }
                }
            }catch (Exception ex){
            }
        }

        /**
         * Opens the one-key share dialog for a single platform; the image URL is left out when the
         * platform is Sina Weibo.
         */
        private void ShareToSocial(String url, String title, String imageUrl, String socialType){
            submitPrivacyGrantResult(true);
            OnekeyShare oks = new OnekeyShare();
            if (socialType != null) {
                oks.setPlatform(socialType);
            }
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            if(!socialType.equals(SinaWeibo.NAME))
            {
                oks.setImageUrl(imageUrl);
            }
            oks.setUrl(url);
            oks.show(ScheduleActivity.this);
        }

        /**
         * Shares an already saved image <id>.jpg from meltalor/share on external storage to WeChat
         * Moments; both brand branches build the same path. The file must exist beforehand, and a
         * failure is shown as the exception text in a toast.
         */
        @JavascriptInterface
        public void shareHaibaoToWechat(long shareImageId) {
            submitPrivacyGrantResult(true);
            String path;
            if(Build.BRAND.equals("Xiaomi")){
                path = Environment.getExternalStorageDirectory().getPath() + "/meltalor/share";
            }
            else{

                path = Environment.getExternalStorageDirectory().getPath() + "/meltalor/share";
            }
            path = path+"/"+shareImageId+".jpg";
            try{
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(path);
                sp.setText("meltalor");
                sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
                Platform wechat =ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
            catch (Exception ex){
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The status bar color calls below are posted to the main thread, because bridge calls
         * arrive on another thread and window changes have to happen on the main one.
         */
        @JavascriptInterface
        public void resetstatusBarColor(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8Color();
                }
            });
        }

        @JavascriptInterface
        public void resetstatusBarOpenColor(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8OpenColor();
                }
            });
        }
        @JavascriptInterface
        public void resetstatusBarColorBlack(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8ColorBlack();
                }
            });
        }

        @JavascriptInterface
        public void resetstatusBarColorWhite(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8ColorWhite();
                }
            });
        }

        @JavascriptInterface
        public void resetstatusBarColorGray(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8ColorGray();
                }
            });
        }
        @JavascriptInterface
        public void resetstatusBarColorShare(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRicheng8ColorShare();
                }
            });
        }

        /**
         * Writes the bundled mini-program image into a brand-dependent gallery folder as <current
         * millis>.jpg at JPEG quality 70, creating the folder when needed. Returns "1" on success
         * or the exception text. Unlike snapToImage, no media scan is requested.
         */
        @JavascriptInterface
        public String saveQRCode(){
            try {
                Bitmap imageBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets()
                        .open("www/static/images/person/miniprogram.jpg"));
                String path = "";
                if(Build.BRAND.toLowerCase().equals("xiaomi")){
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                }
                else if(Build.BRAND.toLowerCase().equals("oppo")){
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                }
                else if(Build.BRAND.toLowerCase().equals("huawei")){
                    path = Environment.getExternalStorageDirectory().getPath() + "/Pictures";
                }
                else{
                    path = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
                }
                File imageFile = new File(path);
                if (!imageFile.exists() && !imageFile.isDirectory()) {
                    imageFile.mkdirs();
                }
                Date d = new Date();
                String filePath = path + "/" + d.getTime() + ".jpg";
                FileOutputStream out = new FileOutputStream(filePath);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
            }catch(Exception e)
            {
                return e.toString();
            }
            return "1";
        }

        /**
         * Captures the whole WebView content, crops it to the page-given aspect ratio, saves it,
         * and then either shares it to one platform or announces it saved to the gallery.
         */
        @JavascriptInterface
        public void snapToImage(final long shareImageId,final String shareType,final int width,final int height) {
            runOnUiThread(new Runnable(){

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    try{
                        Picture picture=webView.capturePicture();
                        if((picture != null) && (picture.getWidth() > 0) && (picture.getHeight() > 0))
                        {
                            Bitmap bmp = null;
                            // Output height keeps the capture's width and applies the requested
                            // ratio: width 750 and height 1334 with a 1080-pixel capture give
                            // ratio 0.5622 and h = round(1080 / 0.5622) = 1921. A height of 0
                            // makes the ratio infinite and h 0, so createBitmap throws and the
                            // failure toast appears.
                            double ratio=width*1.0/height;
                            int h = (int) Math.round(picture.getWidth()/ratio);
                            try
                            {
                                bmp = Bitmap.createBitmap(picture.getWidth(), h, Bitmap.Config.ARGB_8888);
                                Canvas cvs = new Canvas(bmp);//定义一个画布
                                // The picture is drawn from the top, so content beyond h rows is
                                // cut off.
                                picture.draw(cvs);//读取刚才的网页到画布BMP里
                                String path = "";
                                try
                                {
                                    if(Build.BRAND.toLowerCase().equals("xiaomi")){

                                        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                                    }
                                    else if(Build.BRAND.toLowerCase().equals("oppo")){

                                        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
                                    }
                                    else if(Build.BRAND.toLowerCase().equals("huawei")){
                                        path = Environment.getExternalStorageDirectory().getPath() + "/Pictures";
                                    }
                                    else{
                                        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
                                    }
                                    File imageFile = new File(path);
                                    if (!imageFile.exists() && !imageFile.isDirectory()) {
                                        imageFile.mkdirs();
                                    }
                                    // Named by shareImageId, so saving the same id again
                                    // overwrites the earlier poster.
                                    String filePath = path + "/" + shareImageId + ".jpg";
                                    FileOutputStream out = new FileOutputStream(filePath);
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                    out.close();
                                    // Each share branch returns right after handing off the file,
                                    // so the media scan and the saved toast below run only when
                                    // shareType matches none of the four platform names.
                                    if("wechatmoments".equals(shareType)){
                                        Platform.ShareParams sp = new Platform.ShareParams();
                                        sp.setImagePath(filePath);
                                        sp.setText("日程吧");
                                        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
                                        Platform wechat =ShareSDK.getPlatform(WechatMoments.NAME);
                                        wechat.share(sp);
                                        return;
                                    }else if("qq".equals(shareType)){
                                        Platform.ShareParams sp = new Platform.ShareParams();
                                        sp.setImagePath(filePath);
                                        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
                                        Platform qq =ShareSDK.getPlatform(QQ.NAME);
                                        qq.share(sp);
                                        return;
                                    }else if("wechat".equals(shareType)){
                                        Platform.ShareParams sp = new Platform.ShareParams();
                                        sp.setImagePath(filePath);
                                        sp.setText("日程吧");
                                        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
                                        Platform wechat =ShareSDK.getPlatform(Wechat.NAME);
                                        wechat.share(sp);
                                        return;
                                    }else if("weibo".equals(shareType)){
                                        Platform.ShareParams sp = new Platform.ShareParams();
                                        sp.setImagePath(filePath);
                                        sp.setText("日程吧");
                                        sp.setShareType(Platform.SHARE_IMAGE);//非常重要：一定要设置分享属性
                                        Platform weibo =ShareSDK.getPlatform(SinaWeibo.NAME);
                                        weibo.share(sp);
                                        return;
                                    }
                                    try
                                    {
                                        // Asks the media scanner to index the new file so it
                                        // appears in the gallery; a failure here still ends with
                                        // the success toast.
                                        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filePath }, null, null);
                                    }catch(Exception e){

                                    }
                                    Toast.makeText(getApplicationContext(),"海报已经保存到相册",Toast.LENGTH_LONG).show();
                                }catch(Exception e)
                                {

                                    Toast.makeText(getApplicationContext(),"海报保存失败",Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e)
                            {

                                Toast.makeText(getApplicationContext(),"海报保存失败",Toast.LENGTH_LONG).show();
                            }

                        }
                    }catch(Exception ex){
                        Toast.makeText(getApplicationContext(),"海报保存失败",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Shares a link card to QQ directly without the dialog; the same URL fills the URL, title
         * URL and site URL fields.
         */
        @JavascriptInterface
        public void shareToQQ(String url, String title, String imageUrl){
            submitPrivacyGrantResult(true);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(title);
            sp.setLcUrl(url);
            sp.setUrl(url);
            sp.setImageUrl(imageUrl);
            sp.setTitleUrl(url);
            Platform qq =ShareSDK.getPlatform(QQ.NAME);
            qq.share(sp);

        }
        @JavascriptInterface
        public void shareToWeibo(String url, String title, String imageUrl){
            submitPrivacyGrantResult(true);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(title);
            sp.setLcUrl(url);
            sp.setUrl(url);
            sp.setImageUrl(imageUrl);
            sp.setTitleUrl(url);
            Platform weibo =ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.share(sp);
        }
        /**
         * Shares a WeChat mini-program card to a chat: the mini-program user name is fixed, the
         * page path comes from the caller, and title, image and url are passed along with it.
         */
        @JavascriptInterface
        public void shareToWechatFriend(String url, String title, String imageUrl, String path){

            submitPrivacyGrantResult(true);
            Platform wechat =ShareSDK.getPlatform(Wechat.NAME);
            Platform.ShareParams wc = new Platform.ShareParams();
            wc.setWxUserName("YOUR_MINI_PROGRAM_ID");
            wc.setWxPath(path);
            wc.setTitle(title);
            wc.setText(title);
            wc.setImageUrl(imageUrl);
            wc.setUrl(url);
            wc.setShareType(11);
            wechat.share(wc);
        }
        /**
         * Uses only the last known fix and never requests a fresh one: the network provider first,
         * then GPS when it has none. If both return null or permission is missing, the exception
         * is swallowed, the static coordinates stay as they were and the page's updateLocation is
         * not called.
         */
        @JavascriptInterface
        public void getLocation() {
            LocationManager locationManager = (LocationManager) ScheduleActivity.this.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.NETWORK_PROVIDER;
            Location location = null;

            try
            {
                location = locationManager
                        .getLastKnownLocation(provider);
                /*
                网络没有上一次位置的话，改用GPS的上一次位置
                 */
                if (null == location) {
                    provider = LocationManager.GPS_PROVIDER;
                    location = locationManager
                            .getLastKnownLocation(provider);
                }
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                runOnUiThread(new Runnable(){
                    public void run() {
                        webView.evaluateJavascript(  "javascript:updateLocation("+latitude+","+longitude+")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            }catch(Exception ex)
            {

            }

        }

        /**
         * Synchronous variant: returns "latitude,longitude" from the same lookup. On failure it
         * returns the previous values, which are "0.0,0.0" before any lookup has succeeded.
         */
        @JavascriptInterface
        public String getLocationForSearch()
        {
            LocationManager locationManager = (LocationManager) ScheduleActivity.this.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.NETWORK_PROVIDER;
            Location location = null;

            try{
                location = locationManager
                        .getLastKnownLocation(provider);
                /*
                网络没有上一次位置的话，改用GPS的上一次位置
                 */
                if (null == location) {
                    provider = LocationManager.GPS_PROVIDER;
                    location = locationManager
                            .getLastKnownLocation(provider);
                }
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }catch(Exception ex)
            {

            }
            return latitude+","+longitude;
        }

        /**
         * Calls the page's showNotificationTip only when notifications are disabled; when they are
         * enabled, the page hears nothing.
         */
        @JavascriptInterface
        public void checkNotification(){
            NotificationManagerCompat manager = NotificationManagerCompat.from(ScheduleActivity.this);
            boolean isOpened = manager.areNotificationsEnabled();
            if (!isOpened) {

                runOnUiThread(new Runnable(){
                    public void run() {
                        webView.evaluateJavascript(  "javascript:showNotificationTip()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            }
        }

        /**
         * Sends the saved identity to the page's loginQQUser. JSONObject.quote wraps each value as
         * a quoted, escaped string literal, so a name such as He said "hi" reaches the script as
         * "He said \"hi\"" instead of breaking it.
         */
        @JavascriptInterface public void getQQUserInfo() {
            final String userName = load("userName");
            final String userIcon = load("userIcon");
            final String openid = load("openid");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:loginQQUser(" + JSONObject.quote(openid) + "," + JSONObject.quote(userName) + "," + JSONObject.quote(userIcon) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }
        @JavascriptInterface public void getMobileUserInfo() {
            final String openid = load("openid");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:loginMobileUser(" + JSONObject.quote(openid) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }
        /**
         * Same pattern as getQQUserInfo, with the stored union id as a fourth argument.
         */
        @JavascriptInterface public void getWechatUserInfo() {
            final String userName = load("userName");
            final String userIcon = load("userIcon");
            final String openid = load("openid");
            final String unionid = load("wechatUnionId");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:loginWechatUser(" + JSONObject.quote(openid) + "," + JSONObject.quote(userName) + "," + JSONObject.quote(userIcon) + "," + JSONObject.quote(unionid) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }
        /**
         * Opens the app's notification settings, filling both the standard and the older extra
         * names. One device model is sent to the app details screen instead, and any exception
         * also falls back to that details screen.
         */
        @JavascriptInterface public void jumpToSetting() {
            try {
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
                localIntent.putExtra("app_package", getPackageName());
                localIntent.putExtra("app_uid", getApplicationInfo().uid);
                if (("MI 6".equals(Build.MODEL))) {
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", ScheduleActivity.this.getPackageName(), null));
                }
                startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", ScheduleActivity.this.getPackageName(), null));
                startActivity(localIntent);
            }
        }
        /**
         * Inserts a single non-repeating event with one reminder. The empty id yields the
         * description Meltalor. alone, which deleteAllRecordSysSchedule also matches because it
         * tests for the substring.
         */
        @JavascriptInterface public void  addToCalendar(String title,long start,long end,int remindMinute){
            insertToCalendar("",title,start,end,Collections.singletonList(remindMinute),0,"",0,"",new ArrayList<String>(),"",0,"");
        }
        @JavascriptInterface public String getSecret(){return "YOUR_SECRET";}
        /**
         * Opens the battery optimization exemption list; without a catch, a device lacking that
         * screen throws back to the bridge.
         */
        @JavascriptInterface public void showWhiteList(){
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
            startActivity(localIntent);
        }
    }

    /**
     * Wrapper that forwards creation, clicks and destruction to another callback but always
     * reports the menu as prepared without changing it; destruction also drops its context
     * reference.
     */
    public static class CustomCallback implements ActionMode.Callback {
        private ActionMode.Callback callback;
        private Context context;

        public CustomCallback(Context context, ActionMode.Callback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                menu.getItem(i);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
            context = null;
        }
    }

    /**
     * Hands pending account bindings to the page one second after the thread starts. Each stored
     * binding key is cleared before the page call is posted, so a binding is delivered at most
     * once even if the thread runs again.
     */
    private class BindThread extends Thread {
        public void run() {
            try {
                sleep(1000);
            } catch (Exception ex) {

            }
            final String bindQQ = load("bindQQ");
            final String bindWechat = load("bindWechat");
            final String bindQQName = load("bindQQName");
            final String bindWechatName = load("bindWechatName");
            if (bindQQ != null && !bindQQ.equals("")) {
                try {
                    save("bindQQ","");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:bindQQIdToUser(" + JSONObject.quote(bindQQ) + "," + JSONObject.quote(bindQQName) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                } catch (Exception ex) {

                }
            }
            if (bindWechat != null && !bindWechat.equals("")) {
                try {
                    save("bindWechat","");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:bindWechatIdToUser(" + JSONObject.quote(bindWechat) + "," + JSONObject.quote(bindWechatName) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                } catch (Exception ex) {

                }
            }
        }
    }
    /**
     * Empty, so a back press that reaches here does nothing; together with onKeyDown, the page
     * alone handles back.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Adds the light-status-bar bit to the given flags, the bit that gives dark status icons;
     * other bits pass through unchanged.
     */
    private int setStatusBarDarkFont(int flags) {
        return flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    public void EditCalendarSchedule(String id,long start,long end,int timeType)
    {

    }
    /**
     * Deletes system calendar events whose description is exactly Meltalor. plus the given id, so
     * only events made by insertToCalendar for that schedule match. Ids are collected first and
     * deleted after the cursor closes. Any failure, including a null cursor without calendar
     * permission, is swallowed.
     */
    public void deleteRelatedSysSchedule(String realID)
    {
        List<Integer> indexList = new ArrayList<>();
        try {
            Uri events = Uri.parse("content://com.android.calendar/events");
            Cursor cursor = this.getContentResolver().query(events,
                    null,
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                int event_id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                if(("Meltalor."+realID).equals(description))
                {
                    indexList.add(event_id);
                }
            }
            cursor.close();
            if (indexList.size() > 0) {
                for (int z = 0; z < indexList.size(); z++) {
                    Uri deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), indexList.get(z));
                    getContentResolver().delete(deleteUri, null, null);
                }
            }

        }catch (Exception e){}
    }
    /**
     * Inserts one event into the calendar chosen by getSystemCalendarAccount, tagging its
     * description with Meltalor. plus id so later passes can find it again. repeatType selects a
     * fixed rule, while customize builds one from periodUnit, interval, the end rule and the week
     * days.
     */
    public void insertToCalendar(String id,String content,long start,long end,List<Integer> remindMinute,int timeType,String repeatType,int interval,String periodUnit,List<String> weekDays,String terminalType,int times,String terminalDate)
    {
        String CALENDAR_REMINDER_URL;
        // Before API 8 the calendar provider used a different authority, so the reminder URI
        // depends on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";
        } else {
            CALENDAR_REMINDER_URL = "content://calendar/reminders";
        }
        ContentValues event = new ContentValues();
        // 事件信息
        event.put("dtstart", start);
        event.put("dtend", end);
        /* 事件内容 */
        event.put("title", content);
        event.put("description", "Meltalor."+id);
        // Creates a local calendar on first use when the device has none.
        event.put("calendar_id", getSystemCalendarAccount());
        event.put("eventLocation", "");
        TimeZone tz = TimeZone.getDefault(); // 获取默认时区
        // The calendar provider requires a time zone for timed events, so the device default is
        // stored.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
        // Fixed rules for the simple repeat types; an empty or unknown repeatType stores no rule
        // and the event happens once.
        if(repeatType.equals("week")){
            event.put("rrule", "FREQ=WEEKLY;INTERVAL=1;WKST=MO;");
            event.put("dtend", end);
        }else if(repeatType.equals("day")){
            event.put("rrule", "FREQ=DAILY;INTERVAL=1;");
            event.put("dtend", end);
        }
        else if(repeatType.equals("month")){
            event.put("rrule", "FREQ=MONTHLY;INTERVAL=1;");
            event.put("dtend", end);
        }else if(repeatType.equals("year")){
            event.put("rrule", "FREQ=YEARLY;INTERVAL=1;");
            event.put("dtend", end);
        }else if(repeatType.equals("workday")){
            event.put("rrule", "FREQ=WEEKLY;WKST=MO;INTERVAL=1;BYDAY=MO,TU,WE,TH,FR");
            event.put("dtend", end);
        }
        else if(repeatType.equals("customize")){
            event.put("dtend", end);
            String rule="";
            // Example: unit 周, interval 2, end type times with 5, and week days 周一 and 周三 build
            // FREQ=WEEKLY;WKST=MO;INTERVAL=2;COUNT=5;BYDAY=MO,WE. An unknown unit leaves FREQ out
            // of the rule.
            if(periodUnit.equals("日")){
                rule = rule+"FREQ=DAILY;";
            }else if(periodUnit.equals("周")){
                rule = rule+"FREQ=WEEKLY;WKST=MO;";
            }else if(periodUnit.equals("月")){
                rule = rule+"FREQ=MONTHLY;";
            }else if(periodUnit.equals("年")){
                rule = rule+"FREQ=YEARLY;";
            }
            rule = rule+"INTERVAL="+interval+";";
            if(terminalType.equals("times")){
                rule = rule+"COUNT="+times+";";
            }else if(terminalType.equals("terminal")){
                // A date given as YYYY-MM-DD loses its hyphens and ends at midnight UTC, so it
                // becomes YYYYMMDDT000000Z.
                rule = rule+"UNTIL="+terminalDate.replaceAll("-","")+"T000000Z;";
            }
            if(periodUnit.equals("周")&&weekDays.size()>0){
                String weekDayStr = "";
                for(int b=0;b<weekDays.size();b++){
                    String weekDay = weekDays.get(b);
                    if(weekDay.equals("周一")){
                        weekDayStr = weekDayStr+"MO,";
                    }else if(weekDay.equals("周二")){
                        weekDayStr = weekDayStr+"TU,";
                    }else if(weekDay.equals("周三")){
                        weekDayStr = weekDayStr+"WE,";
                    }else if(weekDay.equals("周四")){
                        weekDayStr = weekDayStr+"TH,";
                    }else if(weekDay.equals("周五")){
                        weekDayStr = weekDayStr+"FR,";
                    }else if(weekDay.equals("周六")){
                        weekDayStr = weekDayStr+"SA,";
                    }else if(weekDay.equals("周日")){
                        weekDayStr = weekDayStr+"SU,";
                    }
                }
                // Drops the trailing comma the loop leaves after the last day code.
                weekDayStr = weekDayStr.substring(0,weekDayStr.length()-1);
                rule = rule+"BYDAY="+weekDayStr;
            }
            event.put("rrule",rule);
        }
        Uri newEvent = null;
        try
        {
            // An Exception aborts the method after a toast, so no reminders are written for that
            // event.
            newEvent = getContentResolver().insert(
                    CalendarContract.Events.CONTENT_URI, event);
        }catch (Exception ex)
        {
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
            return;
        }
        catch (Error err)
        {
            Toast.makeText(this,err.toString()+err.getMessage()+(err.getCause()!=null?err.getCause().toString():""),Toast.LENGTH_LONG).show();
        }
        // 事件提醒的设定
        for(Integer remind : remindMinute) {
            // One reminder row per minute value, all using the alert method, attached to the new
            // event through the id in the last path segment of the returned URI; a failed row is
            // skipped without affecting the others.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, newEvent.getLastPathSegment());
            values.put(CalendarContract.Reminders.MINUTES, remind);
            values.put(CalendarContract.Reminders.METHOD,
                    CalendarContract.Reminders.METHOD_ALERT);
            try {
                getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
            }catch (Exception ex)
            {}
            catch (Error err)
            {}
        }

    }
    /**
     * Exports every event from every calendar as JSON objects with id, title, start, end,
     * description, repeat and allDay, all read as strings, so start and end are millisecond counts
     * in text. Events whose title starts with a fixed prefix are skipped. On failure the exception
     * text is returned in place of JSON.
     */
    public String getSystemCalendarAllSchedules(){
        try {
            JSONArray array = new JSONArray();
            Uri events = Uri.parse("content://com.android.calendar/events");
            Cursor cursor = this.getContentResolver().query(events,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String dtStart = cursor.getString(cursor.getColumnIndex("dtstart"));
                String dtEnd = cursor.getString(cursor.getColumnIndex("dtend"));
                String des = cursor.getString(cursor.getColumnIndex("description"));
                String rule = cursor.getString(cursor.getColumnIndex("rrule"));
                String rdate = cursor.getString(cursor.getColumnIndex("rdate"));
                String allDay = cursor.getString(cursor.getColumnIndex("allDay"));
                String location = cursor.getString(cursor.getColumnIndex("eventLocation"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String lastDate = cursor.getString(cursor.getColumnIndex("lastDate"));
                String originalId = cursor.getString(cursor.getColumnIndex("original_id"));
                String maxReminders = cursor.getString(cursor.getColumnIndex("maxReminders"));
                String allowedReminders = cursor.getString(cursor.getColumnIndex("allowedReminders"));

                JSONObject obj = null;
                if(title!=null&&title.startsWith("日程吧提醒")){
                    continue;
                }
                try {
                    obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("title", title);
                    obj.put("start", dtStart);
                    obj.put("end", dtEnd);
                    obj.put("description", des);
                    obj.put("repeat", rule);
                    obj.put("allDay", allDay);
                    array.put(obj);
                } catch (Exception ex) {

                }
            }
            cursor.close();
            return array.toString();
        }catch(Exception ex)
        {
            return ex.toString();
        }
        catch (Error err)
        {
            return err.toString();
        }
    }
    /**
     * Removes every event whose description contains Meltalor anywhere, a wider match than the
     * exact prefix deleteRelatedSysSchedule uses; registerSchedules calls it once before its first
     * sync.
     */
    public void deleteAllRecordSysSchedule(){
        List<Integer> indexList = new ArrayList<>();
        try {
            Uri events = Uri.parse("content://com.android.calendar/events");
            Cursor cursor = this.getContentResolver().query(events,
                    null,
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                int event_id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));

                if(description!=null&&description.contains("Meltalor"))
                {
                    indexList.add(event_id);
                }
            }
            cursor.close();
            if (indexList.size() > 0) {
                for (int z = 0; z < indexList.size(); z++) {
                    Uri deleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), indexList.get(z));
                    getContentResolver().delete(deleteUri, null, null);
                }
            }

        }catch (Exception e){}

    }
    /**
     * Collects schedule ids from descriptions containing Meltalor into existedSchedules; replace
     * removes every Meltalor. occurrence, so Meltalor.42 gives 42.
     */
    public void loadAllSavedSchedules(){
        try {
            Uri events = Uri.parse("content://com.android.calendar/events");
            Cursor cursor = this.getContentResolver().query(events,
                    null,
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                int event_id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));

                if(description!=null&&description.contains("Meltalor"))
                {
                    String idStr = description.replace("Meltalor.", "");
                    existedSchedules.add(idStr);
                }
            }
            cursor.close();

        }catch (Exception e){}

    }
    /**
     * Returns the _id of the first row in the calendars table. When there is none or the query
     * fails, it creates a local account and looks again through a recursive call.
     */
    private int getSystemCalendarAccount() {
        final String CALENDAR_URL = "content://com.android.calendar/calendars";
        Cursor cursor = null;
        int id = -1;
        try {
            // 取系统中第一个日历账户
            cursor = getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));

            } else {
                id = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (id == -1) {
            addCalendarAccount(this);
            id = getSystemCalendarAccount();
        }
        return id;
    }
    /**
     * An empty openId is replaced by a fixed fallback id, so the ad SDK always receives a
     * non-empty id.
     */
    public void SetUserUniqueId(String openId){
            if(!"".equals(openId)){
                GDTAction.setUserUniqueId(openId);
            }else{
                GDTAction.setUserUniqueId("1109052002");
            }

        }
    /**
     * Starts WeChat authorization; showUser(null) requests the signed-in user's profile, and on a
     * user-info completion the identity is saved and the app page reloaded with it. Errors are
     * reported to Baidu statistics with code 1002, and cancel does nothing.
     */
    public void WechatLogin() {
        submitPrivacyGrantResult(true);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        ShareSDK.setActivity(this);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                Throwable exception = ExceptionUtil.constructException(1002,"Wechat授权失败");
                StatService.recordException(ScheduleActivity.this,exception);
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {

                    final PlatformDb platDB = plat.getDb();//获取平台数据DB
                    save("loginType", "wechat");
                    save("openid", platDB.getUserId());
                    save("userIcon", platDB.getUserIcon());
                    save("userName", platDB.getUserName());
                    // unionid is stored only when present; when it is absent, the older stored
                    // union id stays and the URL below carries the text null.
                    if (platDB.get("unionid") != null) {
                        save("wechatUnionId", platDB.get("unionid"));
                    }
                    final String userId = platDB.getUserId();
                    final String unionId = platDB.get("unionid");
                    final  String channelCode = getMetaData(ScheduleActivity.this,"Richeng8Channel");
                    final String startPage = load("startPage").equals("") ? "1" : load("startPage");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because loadUrl has to run there;
                            // startPage falls back to "1" as in onResume.
                            webView.loadUrl("https://v3.app-server.example/app?type=" +startPage+ "&loginType=wechat&openid=" + userId + "&unionid=" + unionId + "&channel=" + channelCode + "&nickname=" + platDB.getUserName() + "&avatar=" + URLEncoder.encode(platDB.getUserIcon())+"");
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        wechat.showUser(null);
    }
    /**
     * Same authorization as WechatLogin, but nothing is saved: the WeChat id and name go to the
     * page's bindWechatIdToUser so the page can link them to the current account.
     */
    public void WechatBind() {
        submitPrivacyGrantResult(true);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        ShareSDK.setActivity(this);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    final PlatformDb platDB = plat.getDb();//获取平台数据DB
                    final String wechatId = platDB.getUserId();
                    final String bindWechatName = platDB.getUserName();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(  "javascript:bindWechatIdToUser(" + JSONObject.quote(wechatId) + "," + JSONObject.quote(bindWechatName) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        wechat.showUser(null);
    }
    public void JumpToOtherApp(String url,String channel)
    {
        if(!"Hudong8".equals(channel)){
            "Moreticket".equals(channel);
        }
    }
    /**
     * QQ counterpart of WechatLogin: saves the identity with loginType qq and reloads the app page
     * with an empty unionid.
     */
    public void QQLogin() {
        submitPrivacyGrantResult(true);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        ShareSDK.setActivity(this);

        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                Throwable exception = ExceptionUtil.constructException(1002,"QQ授权失败");
                StatService.recordException(ScheduleActivity.this,exception);
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    final PlatformDb platDB = plat.getDb();
                    save("loginType", "qq");
                    save("openid", platDB.getUserId());
                    save("userIcon", platDB.getUserIcon());
                    save("userName", platDB.getUserName());
                    final String userId = platDB.getUserId();
                    final  String channelCode = getMetaData(ScheduleActivity.this,"Richeng8Channel");
                    final String startPage = load("startPage").equals("") ? "1" : load("startPage");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("https://v3.app-server.example/app?type=" +startPage+ "&loginType=qq&openid=" + userId + "&unionid=&channel=" + channelCode + "&nickname=" + platDB.getUserName() + "&avatar=" + URLEncoder.encode(platDB.getUserIcon())+"");
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        qq.showUser(null);
    }
    /**
     * Same as QQLogin without saving anything; the QQ id and name go to the page's bindQQIdToUser.
     */
    public void QQBind() {
        submitPrivacyGrantResult(true);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        ShareSDK.setActivity(this);

        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                if (action == Platform.ACTION_USER_INFOR) {
                    final PlatformDb platDB = plat.getDb();
                    final String userId = platDB.getUserId();
                    final  String bindQQName = platDB.getUserName();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("javascript:bindQQIdToUser(" + JSONObject.quote(userId) + "," + JSONObject.quote(bindQQName) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        qq.showUser(null);
    }

    /**
     * Removes ShareSDK's stored QQ authorization; unlike removeWechat, exceptions are not caught
     * here.
     */
    public void removeQQ() {
        submitPrivacyGrantResult(true);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.removeAccount(true);
    }
    public void removeWechat() {
        submitPrivacyGrantResult(true);
        try
        {
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount(true);
        }catch (Exception ex){
        }
    }
    /**
     * Each status bar color method clears the translucent flag and enables drawing bar
     * backgrounds, without which setStatusBarColor has no visible effect, then applies one color.
     */
    public void showRicheng8Color() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.meltalor));
    }
    public void showRicheng8OpenColor() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.richeng8open));
    }

    /**
     * Transparent bar, so content behind it shows when the layout extends under the status bar.
     */
    public void showRicheng8ColorWhite() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

    }
    public void showRicheng8ColorBlack() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.richeng8black));
    }
    public void showRicheng8ColorGray() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.richeng8gray));
    }
    /**
     * 判断app是否安装
     * @param context
     * @param packageName ：应用包名
     * @return true:已安装/false:未安装
     */
    private boolean checkAppInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed without asking the package manager.
        if (packageName == null || packageName.isEmpty())
            return false;

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception ex)
        {

        }
        catch (Error err)
        {

        }
        // Every failure, not only a missing package, leaves info null and reports not installed.
        return info != null;
    }
    public void showRicheng8ColorShare() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.richeng8Share));
    }

    /**
     * Creates a local calendar owned by the app's account. Inserting into the calendars table
     * needs the caller-is-sync-adapter flag plus matching account name and type in the URI, which
     * is why they are appended.
     */
    private void addCalendarAccount(Context context) {

        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "meltalor");

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "contact@mail.example");
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.meltalor");
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "richeng8账户");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "contact@mail.example");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,"true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "contact@mail.example")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.meltalor")
                .build();

        // The returned URI is ignored; getSystemCalendarAccount queries again to find the new row.
        context.getContentResolver().insert(calendarUri, value);
    }
    /**
     * Writes the static field through this, so the guid is shared by all instances.
     */
    public void setUserGuidCall(String userGuid){this.userGuid= userGuid;}
    /**
     * Step one of the avatar flow: the gallery picker's result arrives in onActivityResult as
     * request 124.
     */
    public void choosePhotoCall(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 124);
    }
    /**
     * Opens the release build of the given mini program at path through the WeChat api created in
     * onCreate.
     */
    public void jumpToWechatMini(String id,String path)
    {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id; // 填小程序原始id
        req.path = path;                  ////拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
    /**
     * Updates an existing event's times, title and time zone by event id. For week, month and year
     * it sets a rule and clears dtend. It then deletes through the reminders URI with the id
     * appended and inserts one alert reminder per minute value. A failed update is swallowed and
     * the reminder steps still run.
     */
    public void updateToCalendar(int id,String userId,String content,long start,long end,List<Integer> remindMinute,int timeType,String repeatType)
    {
        Toast.makeText(this,String.valueOf(remindMinute.size()),Toast.LENGTH_LONG);
        String CALENDAR_REMINDER_URL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";
        } else {
            CALENDAR_REMINDER_URL = "content://calendar/reminders";
        }
        ContentValues event = new ContentValues();
        // 事件信息
        TimeZone tz = TimeZone.getDefault(); // 获取默认时区
        event.put("dtstart", start);
        event.put("dtend", end);
        event.put("title", content);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
        // 循环模式
        if(repeatType.equals("week")){
            event.put("rrule", "FREQ=WEEKLY;INTERVAL=1;WKST=MO");
            event.put("dtend", (byte [])null);
        }
        else if(repeatType.equals("month")){
            event.put("rrule", "FREQ=MONTHLY;INTERVAL=1");
            event.put("dtend", (byte [])null);
        }
        else if(repeatType.equals("year")){
            event.put("rrule","FREQ=YEARLY;INTERVAL=1");
            event.put("dtend", (byte [])null);
        }
        Uri eventUri = null;
        try {
            eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            getContentResolver().update(eventUri, event, null, null);
        }catch (Exception ex)
        {

        }
        String eventId = eventUri.getLastPathSegment();
        Uri deleteReminderUri = Uri.parse(CALENDAR_REMINDER_URL + "/" + eventId);
        getContentResolver().delete(deleteReminderUri, null, null);
        // 事件提醒的设定

        for(Integer remind:remindMinute) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.MINUTES, remind);
            values.put(CalendarContract.Reminders.METHOD,
                    CalendarContract.Reminders.METHOD_ALERT);
            try {
                getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
            }catch (Exception ex)
            {

            }
        }

    }
    /**
     * Reads the file named key from private app storage and joins its lines without separators. A
     * missing file or read error returns "", so "" means both never saved and saved empty; null is
     * never returned.
     */
    public String load(String key){
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {

            FileInputStream inStream = this.openFileInput(key);
            reader = new BufferedReader(new InputStreamReader(inStream));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
    /**
     * Writes content as the whole file named key in private app storage, replacing earlier
     * content. Line breaks in content are lost when load joins the lines. Write errors are printed
     * and otherwise ignored.
     */
    public void save(String key,String content){
        BufferedWriter writer = null;
        try {
            //这里不带路径，仅仅带一个文件名就可以，文件会存在应用程序对应的data/data/<apk>/files目录中。
            FileOutputStream outputStream = this.openFileOutput(key, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }}
}
