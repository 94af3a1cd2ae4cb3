/*
 * Connects a Unity game to the RiverSDK account, payment and support services, and to Android
 * features such as permissions, camera, gallery and store links. Unity calls the public methods.
 * Most of them post an SDK call with runOnUiThread and pass the SDK callback to a result method.
 * That method adds statusCode and luaFun to the map, serialises it as JSON and sends it to the
 * JavaCallLua method of the $Game object. Activity lifecycle events, new intents and unclaimed
 * activity results are forwarded to the SDK instance created in onCreate. The avatar flow runs
 * from permission check to camera or gallery, then crop, then SavePhoto, with mPhotoUri and
 * mCropPhotoUri carrying file locations between the activity results.
 */
package com.game.xinghesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Unity player is hosted by UnityPlayerActivity. This subclass only adds SDK wiring and the
 * bridge methods Unity invokes by name.
 */
public class MainActivity extends UnityPlayerActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Assigned once in onCreate with the "global" instance. Every lifecycle override and bridge
     * method below dereferences it without a null check, so no bridge call may come before
     * onCreate.
     */
    private RiverSDKApi riverSDKApi;


    /**
     * Calls super first so the Unity player exists, then initialises the SDK, then starts its
     * lifecycle with onCreate. Bugly is set up after the SDK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "-----------onCreate-------------");

        //使用Global服务器
        riverSDKApi = RiverSDKApi.getInstance("global");

        //SDK初始化
        riverSDKApi.sqSDKInit(this, new SDKCallback() {
            // The init result is only logged. The game is not told about it, and errorCode is not
            // checked here.
            @Override
            public void onResult(int errorCode, Map<String, String> data) { //Callback for init
                // Each of these lookups returns null for a key the SDK leaves out, and such a
                // value prints as "null" in the log line below.
                String packageName = data.get("packageName");
                String gid = data.get("gid");
                String pid = data.get("pid");
                String ptCode = data.get("ptCode");
                String device = data.get("device");

                Log.d(TAG, "----------sqSDKInit-------------"+packageName+"  :"+gid+"  :"+pid+" :"+ptCode+" :"+device);
            }
        });

        // 生命周期接口
        riverSDKApi.onCreate(this);


        // 初始化bugly，只在主进程上报
        Context context = getApplicationContext();
        // The process name is compared with the package name to decide whether this process
        // uploads crash reports.
        String packageName = context.getPackageName();
        // Reads the name from /proc for the current pid. It returns null if the file cannot be
        // read.
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Upload is allowed when the process name matches the package name, that is the main
        // process. It is also allowed when the name could not be read (null). Any other process
        // name, such as one with a ":push" suffix, disables upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

        // 打印启动Intent中携带的推送信息
        Bundle extras = getIntent().getExtras();
        // Extras exist when a notification or another app started the activity. A value stored as
        // a non-String type logs as null, because Bundle.getString returns null for it.
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.i("Notification Content", "_____________________ Key=" + key + ", content=" + extras.getString(key));
            }
        }
    }

    /**
     * Like every lifecycle override here, this calls super first and then passes the same event to
     * the SDK, so the SDK sees events in the activity's own order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 生命周期接口
        riverSDKApi.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 生命周期接口
        riverSDKApi.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 生命周期接口
        riverSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 生命周期接口
        riverSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 生命周期接口
        riverSDKApi.onDestroy(this);

    }

    @Override
    protected void onRestart(){
        super.onRestart();
        riverSDKApi.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is already alive and a new intent arrives, for example from a
        // tapped notification.
        super.onNewIntent(intent);

        Log.i("Notification Content", "=======================onNewIntent=====================");


        // The SDK gets every new intent, whether or not it carries an id.
        riverSDKApi.onNewIntent(this, intent);

        // 点击通知进入时把id传给游戏
        if (intent.hasExtra("id")) {
            // Only intents with an "id" extra reach the game, through the OnAction method of
            // $Game. A present key holding a non-String value sends null.
            UnityPlayer.UnitySendMessage("$Game", "OnAction", intent.getStringExtra("id"));
        }
    }

    /**
     * Reads /proc/<pid>/cmdline, whose first field is the process name. Any failure, including a
     * missing file, is logged and gives null, and the finally block always closes the reader.
     */
    private static String getProcessName(int pid) {
        String cmdline = "/proc/" + pid + "/cmdline";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cmdline));
            String processName = reader.readLine();
            // A null or empty line is returned unchanged. Otherwise trim also strips the trailing
            // NUL bytes of cmdline, because trim drops every character at or below U+0020.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, so an unreadable cmdline yields null.
        return null;
    }

    /**
     * Request codes for startActivityForResult. They share the values 1 to 3 with the permission
     * codes below, but those arrive through a different callback, so they do not collide.
     */
    private static final int OPEN_GALLERY = 1;
    private static final int CROP_PHOTO = 2;
    private static final int OPEN_CAMERA = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 are consumed here and never forwarded to the SDK. Every other code goes to
        // riverSDKApi in the default case.
        switch (requestCode){
            case OPEN_GALLERY:
                // A cancelled pick or a result with no intent ends the flow before cropping.
                if(resultCode == RESULT_CANCELED || data == null) return;
                CropPhoto(data.getData());
                break;
            // SavePhoto runs whatever resultCode is. It decides what to do by whether the crop
            // output decodes to a bitmap.
            case CROP_PHOTO:
                SavePhoto();
                break;
            case OPEN_CAMERA:
                // The photo is read from mPhotoUri, not from data, because openCamera set that URI
                // as EXTRA_OUTPUT before launching. A cancelled capture stops here.
                if(resultCode == RESULT_CANCELED) return;
                CropPhoto(mPhotoUri);
                break;
            // Login, purchase and other SDK screens return here, and the SDK is given the raw
            // result.
            default:
                riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Permission request codes. Each one tells onRequestPermissionsResult which flow to resume
     * once the user answers.
     */
    private static final int PERMISSIONS_CAMERA = 1;
    private static final int PERMISSIONS_GALLERY = 2;
    private static final int PERMISSIONS_GM = 3;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes not listed here are ignored, apart from the super call above.
        switch (requestCode){
            case PERMISSIONS_CAMERA:
                // The camera request always asks for CAMERA then READ_EXTERNAL_STORAGE, so index 0
                // and 1 match that order and both must be granted. An empty array from an
                // interrupted request counts as denied.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }else{
                    PermissionDeniedHandle("camera");
                }
                break;
            // The gallery asks only for READ_EXTERNAL_STORAGE, so only index 0 is checked. An
            // empty result array counts as denied.
            case PERMISSIONS_GALLERY:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openGallery();
                }else{
                    PermissionDeniedHandle("gallery");
                }
                break;
            // GM asks for WRITE_EXTERNAL_STORAGE. The game hears "GM" in both outcomes, through
            // either the granted or the denied handler.
            case PERMISSIONS_GM:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    PermissionGrantedHandle("GM");
                }else{
                    PermissionDeniedHandle("GM");
                }
                break;
        }
    }


    /**
     * Asks Firebase for the instance ID asynchronously. On success the token goes to the SetToken
     * method of $Game. On failure only a warning is logged and Unity gets no message.
     */
    public void GetToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The token is sent as a raw string, not wrapped in the JSON used by
                        // JavaCallLua.
                        UnityPlayer.UnitySendMessage("$Game", "SetToken", token);
                    }
                });
    }

    /**
     * 自动登录
     */

    public void autoLogin() {
        // Posted with runOnUiThread so the SDK call runs on the main thread whatever thread the
        // caller is on. The result arrives through Login, not ReLogin.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKAutoLogin(MainActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> data) {//Callback for AutoLogin
                        Login(status, data);
                    }
                });
            }
        });
    }

    /**
     * 游客登录
     */
    public void gusetLogin() {
        // Guest login reports through ReLogin, so Lua sees luaFun "ReLogin" and not "Login".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKGuestLogin(MainActivity.this, new SDKCallback() { //Callback for GuestLogin
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        ReLogin(status, data);
                    }
                });
            }
        });
    }

    /**
     * 第三方账号登录
     * @param type  GOOGLE、FACEBOOK、TWITTER
     */
    public void sqSDKLogin(String type) {
        // The match is exact and case-sensitive: "google" falls into default. A null type throws
        // NullPointerException, since switch on a String dereferences it. An unknown type only
        // logs an error and the game gets no callback.
        switch (type) {
            case "GOOGLE":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        riverSDKApi.sqSDKGoogleLogin(MainActivity.this, new SDKCallback() {
                            @Override
                            public void onResult(int status, Map<String, String> data) {
                                ReLogin(status, data);
                            }
                        });
                    }
                });
                break;
            case "FACEBOOK":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        riverSDKApi.sqSDKFacebookLogin(MainActivity.this, new SDKCallback() { //Callback for FacebookLogin
                            @Override
                            public void onResult(int status, Map<String, String> data) {
                                ReLogin(status, data);
                            }
                        });
                    }
                });
                break;
            case "TWITTER":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        riverSDKApi.sqSDKTwitterLogin(MainActivity.this, new SDKCallback() { //Callback for TwitterLogin
                            @Override
                            public void onResult(int status, Map<String, String> data) {
                                ReLogin(status, data);
                            }
                        });
                    }
                });
                break;
            default:
                Log.e(TAG, "=====================error  type  : " + type);
                break;
        }

    }

    /**
     * 跳转登录界面
     */
    public void startSDKLoginView() {
        // The SDK's login view reports through Login, the same path as autoLogin, unlike the
        // direct third-party logins, which use ReLogin.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentLoginView(MainActivity.this, new SDKCallback() { //Callback for showing LoginView
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        Login(status, data);
                    }
                });
            }
        });
    }

    /**
     * 上报服务器代码
     * @param serverId
     * @param roleId
     * @param roleName
     */
    public void reportServerCode(String serverId, String roleId, String roleName) {

        // The server, role id and role name reach the SDK unchanged. There is no callback, so the
        // game gets no confirmation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //上报服务器信息
                riverSDKApi.sqSDKReportServerCode(MainActivity.this, serverId, roleId, roleName);

            }
        });
    }

    /**
     * Unlike most bridge methods, this runs on the caller's thread and sends the AppsFlyer event
     * af_level_achieved. For example, level "12" sends {af_level: "12"}.
     */
    public void reportRoleLevel(String level) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_level", level);

        AppsFlyerLib.getInstance().trackEvent(MainActivity.this, "af_level_achieved", eventValues);
    }

    /**
     * 登出
     */
    public void exitLogin() {
        // If the SDK reports no login, nothing happens and the game receives no Exit message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //判断是否已经登录过，调用注销接口
                if (riverSDKApi.sqSDKhasLogin()) {
                    riverSDKApi.sqSDKLogout(MainActivity.this, new SDKCallback() {
                        @Override
                        public void onResult(int status, Map<String, String> data) {
                            //登出游戏，向游戏传递登出事件
                            Exit(status);
                        }
                    });
                }
            }
        });
    }

    /**
     * 用户中心UC
     */
    public void requestSDKUserProfile() {
        // Show and dismiss events of the user center are only logged. The game is not told when
        // the view closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentUserCenterView(MainActivity.this, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG, "UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG, "UserCenter onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * 深度用户事件上报
     */
    public void trackGameEvent(String eventName, String key, String value) {
        // The event name, key and value are passed through unchanged. No result is returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKTrackGameEvent(eventName, key, value);
            }
        });
    }

    /**
     * 内购
     * @param productId
     * @param orderId
     * @param expand
     */
    public void requestSDKRcharge(String roleId, String roleName, String roleLevel, String serverId, String productId, String orderId, String expand, int purchaseType) {
        // The caller's order id, expand string and purchase type go to the SDK as given. The
        // outcome reaches Lua through Rcharge as luaFun "GoogleRcharge".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //调用sdk充值接口： 下单接口
                riverSDKApi.sqSDKInAppPurchase(MainActivity.this, roleId, roleName, roleLevel, serverId, productId, orderId, expand, purchaseType, new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        Rcharge(status,data);
                    }
                });
            }
        });
    }

    /**
     * Expects JSON such as {"productIdList":["gem_1","gem_2"]}, which becomes the list [gem_1,
     * gem_2]. Malformed JSON or a missing array key logs the exception and returns before the SDK
     * is called, so the game gets no SkuDetail reply. This call is not posted to the UI thread.
     */
    public void getSkuDetail(int pricecode, String productIdsJson) {

        List<String> productIdList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(productIdsJson);
            JSONArray productsIdArray = jsonObject.getJSONArray("productIdList");
            for(int i = 0; i< productsIdArray.length(); i++){
                // toString turns each element into text, so a numeric id 101 becomes "101" and a
                // JSON null becomes "null".
                productIdList.add(productsIdArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        riverSDKApi.sqSDKRequestGoogleSkuDetail(MainActivity.this, pricecode, productIdList,  new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> data) {
                SkuDetail(status,data);
            }
        });
    }
    /**
     * 在线客服
     */
    public void requestSDKGMChat() {
        // The chat view opens with no callback, so the game is not told when it closes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentOnlineChatView(MainActivity.this);
            }
        });

    }

    /**
     * 帮助中心
     */

    public void requestSDKFAQView() {
        // As with the user center, FAQ show and dismiss are only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(MainActivity.this, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * facebook分享
     */

    public void sdkFacebookShare() {
        // The share uses fixed arguments set here rather than values from the game. The result is
        // only logged, with msg null if the SDK omits it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKFacebookShare(MainActivity.this, "1", "8", "83540_8", "我流の格闘家", "/sdcard/com.ujoy.qyj/123.png", new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        String msg = data.get("msg");

                        Log.e(TAG, "sqSDKFacebookShare onResult statusCode=" + status + " msg=" + msg);
                    }
                });
            }
        });

    }

    /**
     * 打开商店
     */
    public void openAppStore() {

        // Tries the market: scheme first, which a store app handles. If no app resolves it, the
        // same intent is retried with the web store URL.
        Intent intent = new Intent(Intent.ACTION_VIEW); //定义消息类型为VIEW
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));//数据为应用程序的包名
        // The resolveActivity check comes before startActivity, so an unhandled intent leads to
        // the fallback or a toast instead of ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {//跳转失败可能未安装应用市场应用
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "您没安装应用市场，连浏览器也没有", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the URL in the SDK's own web view. Show and dismiss are only logged.
     */
    public void requestOpenLink(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKOpenLink(MainActivity.this, url,
                        new ShowViewCallback() {
                            @Override
                            public void onViewShow() {
                                Log.i(TAG, "webview: onViewShow");
                            }

                            @Override
                            public void onViewDismiss() {
                                Log.i(TAG, "webview: onViewDismiss");
                            }
                        });
            }
        });

    }

    /**
     * Hands the URL to any app that claims ACTION_VIEW for it, with no scheme check. It runs on
     * the caller's thread, and a toast is shown if nothing resolves.
     */
    public void openBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "NOT DETECTED BROWSER", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the game's language code to the SDK's numeric code. For example, "jp" gives 8. Any
     * unlisted code, such as "de", falls to 2, the same as "en". A null language throws
     * NullPointerException in the switch.
     */
    public void setLocalLanguage(String language){

        // SDK语言编号
        int locale;
        switch (language){
            case "en":
                locale = 2;
                break;
            case "cn":
                locale = 1;
                break;
            case "tw":
                locale = 3;
                break;
            case "vn":
                locale = 4;
                break;
            case "th":
                locale = 5;
                break;
            case "kr":
                locale = 6;
                break;
            case "tr":
                locale = 7;
                break;
            case "jp":
                locale = 8;
                break;
            case "fr":
                locale = 9;
                break;
            case "gr":
                locale = 10;
                break;
            case "pt":
                locale = 11;
                break;
            case "es":
                locale = 12;
                break;
            case "ru":
                locale = 13;
                break;
            default:
                locale = 2;
                break;
        }
        // The Runnable reads this copy, which is fixed before the call is posted.
        final int sdkLocale = locale;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKSetLocalLanguage(MainActivity.this, sdkLocale);
            }
        });
    }

    /**
     * With READ_EXTERNAL_STORAGE granted the picker opens at once. Otherwise the permission is
     * requested under PERMISSIONS_GALLERY, and the flow resumes in onRequestPermissionsResult.
     */
    public void requestOpenGallery(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            openGallery();
        }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_GALLERY);
        }else{
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_GALLERY);
        }
    }

    /**
     * The camera flow needs both CAMERA and READ_EXTERNAL_STORAGE. If either is missing, both are
     * requested together in that order, which onRequestPermissionsResult relies on for its index 0
     * and index 1 checks.
     */
    public void requestOpenCamera(){
        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermission = ContextCompat.checkSelfPermission(this,  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if(cameraPermission && storagePermission){
            openCamera();
        }else{
            boolean cameraPermissionRationale =  ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            boolean storagePermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(cameraPermissionRationale && storagePermissionRationale){
                //TODO:Display UI and wait for user interaction, permission request requestPermission
                requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
            }else{
                requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
            }
        }
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is already held, the game is told at once through
     * PermissionGrantedHandle("GM"). Otherwise the answer comes later with PERMISSIONS_GM.
     */
    public void requestGM(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            PermissionGrantedHandle("GM");
        }else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_GM);
            }else{
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_GM);
            }
        }
    }

    /**
     * A check only, and never a request. It returns true only when both camera and read-storage
     * permissions are held, matching the condition requestOpenCamera uses.
     */
    public boolean canAccessCamera(){
        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermission = ContextCompat.checkSelfPermission(this,  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if(cameraPermission && storagePermission){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A check only, using the same permission that requestOpenGallery asks for.
     */
    public boolean canAccessGallery(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A check only, using the same WRITE_EXTERNAL_STORAGE permission that requestGM asks for.
     */
    public boolean canAccessGM(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The request is asynchronous. The user's answer arrives in onRequestPermissionsResult with
     * permissionCode as the request code.
     */
    private void requestPermission(String[] permission, int permissionCode){
        ActivityCompat.requestPermissions(this, permission, permissionCode);
    }

    /**
     * Replaces any earlier temp.png with an empty file and stores its URI in mPhotoUri. That URI
     * is passed as EXTRA_OUTPUT so the camera app writes the full image there. The grant flags let
     * that app write through a content URI.
     */
    private void openCamera(){
        mPhotoUri = GetUri(CreateFile("temp.png"));
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(openCameraIntent, OPEN_CAMERA);
    }

    /**
     * The picked image's URI comes back in the result intent's data, which onActivityResult passes
     * to CropPhoto.
     */
    private void openGallery(){
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, null);
        openGalleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openGalleryIntent, OPEN_GALLERY);
    }


    /**
     * mPhotoUri is written by openCamera and read when OPEN_CAMERA returns. mCropPhotoUri is
     * written by CropPhoto and read by SavePhoto. Each new flow overwrites both.
     */
    private Uri mPhotoUri;
    private Uri mCropPhotoUri;


    /**
     * 调用谷歌(GOOGLE)、Facebook(FACEBOOK)或Twitter(TWITTER)的账号绑定接口（绑定账号）
     * @param type
     */
    public void BindPlatform(String type) {
        // An unmatched or differently cased type leaves NULL_TYPE, which is still sent to the SDK.
        // A null type throws NullPointerException in the switch.
        UserType platformType = UserType.NULL_TYPE;
        switch (type)
        {
            case "FACEBOOK":
                platformType = UserType.FACEBOOK_TYPE;
                break;
            case "TWITTER":
                platformType = UserType.TWITTER_TYPE;
                break;
            case "GOOGLE":
                platformType = UserType.GOOGLE_TYPE;
                break;
        }
        // The Runnable captures this final copy. The callback passes the original type string to
        // Bind, not the enum.
        final UserType userType = platformType;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                riverSDKApi.sqSDKBindPlatform(MainActivity.this, userType, new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        //Do something after bind
                        Bind(type, status, data);
                    }
                });
            }
        });
    }

    /**
     * 调用谷歌(GOOGLE)、Facebook(FACEBOOK)或Twitter(TWITTER)的账号解绑接口（解绑账号）
     * @param type
     */
    public void UnbindPlatform(String type) {
        // Same mapping as BindPlatform, with an unknown type still sent as NULL_TYPE. Unbind
        // receives the original string.
        UserType platformType = UserType.NULL_TYPE;
        switch (type)
        {
            case "FACEBOOK":
                platformType = UserType.FACEBOOK_TYPE;
                break;
            case "GOOGLE":
                platformType = UserType.GOOGLE_TYPE;
                break;
            case "TWITTER":
                platformType = UserType.TWITTER_TYPE;
                break;
        }
        final UserType userType = platformType;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKUnbindPlatform(MainActivity.this, userType, new SDKCallback() {
                    @Override
                    public void onResult(int status, Map<String, String> data) {
                        //Do something after unbind
                        Unbind(type, status, data);
                    }
                });
            }
        });
    }




    /**
     * Sends the image to the crop activity named by the "com.android.camera.action.CROP" action,
     * asking for a square 1:1 crop scaled to 300 by 300. With return-data false the result is
     * written to mCropPhotoUri rather than returned in the intent, which is why SavePhoto reads
     * that file.
     */
    private void CropPhoto(Uri uri){
        mCropPhotoUri = Uri.fromFile(CreateFile("tempHeadCrop.jpg"));
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropPhotoUri);
        startActivityForResult(cropIntent, CROP_PHOTO);
    }

    /**
     * Any existing file with this name is deleted and an empty one created in the app's external
     * files directory. An IOException is only logged, and the File is returned either way.
     */
    private File CreateFile(String pictureName){
        File tempFile = new File(getExternalFilesDir(null), pictureName);
        try {
            if(tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    private void SavePhoto(){
        try {
            // The cropped file is decoded and written again as head.jpg in the same directory.
            // Only when decoding gives a bitmap is head.jpg rewritten and Unity told through
            // UploadHead, so a cancelled crop keeps the avatar saved before.
            Bitmap bitmapHead;
            // The try-with-resources closes the crop stream before any encoding starts. If the
            // file is empty or not an image, decodeStream gives null.
            try (InputStream cropStream = getContentResolver().openInputStream(mCropPhotoUri)) {
                bitmapHead = BitmapFactory.decodeStream(cropStream);
            }
            if(bitmapHead != null){
                FileOutputStream outputStream = null;
                try {
                    String filePath = getExternalFilesDir(null).toString();
                    File fileFolder = new File(filePath);
                    if(!fileFolder.exists()){
                        fileFolder.mkdirs();
                    }
                    // The output goes next to the temp files, in the same external files
                    // directory, as head.jpg.
                    outputStream = new FileOutputStream(filePath + "/head.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The bytes written are PNG-encoded whatever the file name ends in. PNG is
                // lossless, so the quality value of 100 does not change the output.
                bitmapHead.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Sent only after the stream is flushed and closed, so the game sees the complete
                // file.
                UploadHead();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Uri GetUri(File file){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file )
                : Uri.fromFile(file);
    }

    /**
     * 向游戏传递登录结果
     * @param status
     * @param data
     */
    public void Login(int status, Map<String, String> data) {
        // Writes into the SDK's own map, so that map must be mutable. A statusCode or luaFun
        // already present is overwritten. For example, status 0 adds "statusCode":"0" and
        // "luaFun":"Login".
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "Login");
        printLogin(data);
        JSONObject jsonObject = new JSONObject(data);
        // 结果中含登录签名，不打印内容
        Log.i(TAG, "-----login-----JSONObject-------------statusCode=" + status);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 非自动登录方式的登录结果
     * @param status
     * @param data
     */
    public void ReLogin(int status, Map<String, String> data) {
        // Same as Login except that luaFun is "ReLogin", which lets Lua tell direct logins apart
        // from auto login and the login view.
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "ReLogin");
        printLogin(data);
        JSONObject jsonObject = new JSONObject(data);
        // 结果中含登录签名，不打印内容
        Log.i(TAG, "------reLogin----JSONObject-------------statusCode=" + status);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 向游戏传递退出登录事件
     * @param status
     */
    public void Exit(int status) {
        // Builds a fresh map because logout data from the SDK is dropped. Only the status and
        // "Exit" reach Lua.
        Map<String, String> data = new HashMap<>();
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "Exit");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 向游戏传递内购下单结果
     * @param status
     * @param data
     */
    public void Rcharge(int status, Map<String, String> data) {
        // printLogin logs only the identity fields, but the next log line prints the whole JSON,
        // including every key the SDK returned.
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "GoogleRcharge");
        printLogin(data);
        //把上报信息打印出来
        JSONObject jsonObject = new JSONObject(data);
        String json = jsonObject.toString();
        Log.i(TAG, "-----login-----JSONObject-------------" + json);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", json);
    }


    /**
     * 向游戏传递批量查询商店商品信息结果
     * @param status
     * @param data
     */
    public void SkuDetail(int status, Map<String, String> data) {
        // The SDK's sku fields pass through unchanged next to statusCode and luaFun "SkuDetail",
        // and the whole JSON is logged.
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "SkuDetail");
        printLogin(data);
       //把上报信息打印出来
        JSONObject jsonObject = new JSONObject(data);
        String json = jsonObject.toString();
        Log.i(TAG, "-----login-----JSONObject-------------" + json);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", json);
    }

    /**
     * 向游戏传递SDK绑定接口结果
     * @param type
     * @param status
     * @param data
     */
    public void Bind(String type, int status, Map<String, String> data) {
        // The key is spelled "bingType", and Lua reads it under that exact name. It holds the
        // caller's original type string, such as "GOOGLE".
        data.put("bingType",type);
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "Bind");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 向游戏传递SDK解绑接口结果
     * @param type
     * @param status
     * @param data
     */
    public void Unbind(String type, int status, Map<String, String> data) {
        // Same shape as Bind, including the "bingType" key, with luaFun "Unbind".
        data.put("bingType",type);
        data.put("statusCode", String.valueOf(status));
        data.put("luaFun", "Unbind");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 通知游戏头像已保存为head.jpg
     */
    public void UploadHead() {
        // The name is fixed to head.jpg, the file SavePhoto has just written.
        Map<String, String> data = new HashMap<>();
        data.put("name", "head.jpg");
        data.put("luaFun", "UploadHead");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 通知游戏权限授权失败
     * @param type
     */
    public void PermissionDeniedHandle(String type) {
        // type names the flow that was refused: "camera", "gallery" or "GM".
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("luaFun", "PermissionDeniedHandle");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * 通知游戏权限授权成功
     * @param type
     */
    public void PermissionGrantedHandle(String type) {
        // Only requestGM and the GM permission result call this, always with "GM".
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("luaFun", "PermissionGrantedHandle");
        JSONObject jsonObject = new JSONObject(data);
        UnityPlayer.UnitySendMessage("$Game", "JavaCallLua", jsonObject.toString());
    }

    /**
     * Logs only selected identity fields, so the sign stays out of the log line. Missing keys print
     * as "null".
     */
    private void printLogin(Map<String, String> data) {
        // The userType string from the SDK is turned back into the enum, so the log shows the
        // enum's name rather than the raw value.
        UserType userType = UserType.toUserType(data.get("userType"));
        String userId = data.get("userId");
        String timestamp = data.get("timeStamp");
        String dev = data.get("device");
        String gameCode = data.get("gameCode");
        String channelId = data.get("channelId");

        // Each field goes on its own line of the log entry, and absent fields read "null".
        String loginInfo = "userType:" + userType +
                "    \nuserId:" + userId +
                "    \ntimeStamp:" + timestamp +
                "    \ndev:" + dev +
                "    \ngameCode:" + gameCode +
                "    \nchannelId:" + channelId;
        Log.i(TAG, "----------loginSuccess-------------" + loginInfo);

    }





}
