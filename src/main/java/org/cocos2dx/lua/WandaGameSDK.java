/*
 * Connects a Lua game layer to an account-and-payment SDK, and to the expansion-file downloader
 * and zip extractor. Lua calls each entry method with a JSON string and a numeric function id,
 * which is kept in a per-operation field. The SDK listener, the downloader callbacks or the
 * extractor callbacks later read that field and send a result table string with a code: 0 for
 * success, 1 for failure, 4 for progress. Final results usually reset the field to zero. With no
 * stored id, init, login and logout results go to named global Lua functions instead. Login,
 * logout and pay results reach Lua only through the listener installed by initSDK, and activity
 * lifecycle events are forwarded to the SDK.
 */
package org.cocos2dx.lua;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.AndroidException;
import android.util.Log;
import android.widget.EditText;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.yoogame.sdk.YooGameListener;
import com.yoogame.sdk.YooGameSDK;
import com.yoogame.sdk.inner.base.LoginResult;
import com.yoogame.sdk.inner.base.PayResult;
import com.yoogame.sdk.inner.log.LogUtil;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WandaGameSDK extends IGameSDK implements IDownloaderClient, IZipExtractorCallback {
    public static final String TAG = "6kWanGameSDK";
    /**
     * Replaced only when initSDK receives a nonzero id, so a later call with 0 keeps the earlier
     * value.
     */
    private int resumeFunction = 0;
    /**
     * Pending Lua function ids per operation; 0 means none is waiting, and the on* methods then
     * either use a global Lua function or send nothing.
     */
    private int loginCallback = 0;
    private int logoutCallback = 0;
    private int initSuccessCallback = 0;
    private int initFailCallback = 0;
    private int payCallback = 0;

    /**
     * Ids for the expansion download and unzip flows; progress reports keep them, and final
     * reports set them back to 0.
     */
    private int downloadCallback = 0;
    private int unzipCallback = 0;

    private String mAppId;
    private String mAppKey;

    private EditText editText;
    private EditText productId;

    /**
     * Extension string of the order last sent by pay; onPaySuccess reports only while it is
     * non-empty, then clears it.
     */
    private String _markMsg = "";

    /**
     * Returned as-is by getPubChannel.
     */
    private String channel = "google";


    /**
     * Does nothing at creation; the SDK is set up only when Lua calls initSDK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

    }

    /**
     * One SDK instance, obtained when this object is built and used by every method below.
     */
    private final YooGameSDK sdk = YooGameSDK.getInstance();

    /**
     * The type strings sent by submmitData, chosen from the incoming stateTag.
     */
    public String TYPE_LOGIN = "1";

    public String TYPE_CREATE_ROLE = "2";

    public String TYPE_ENTER_GAME = "3";

    public String TYPE_LEVEL_UP = "4";

    public String TYPE_EXIT_GAME = "5";


    //init
    @Override
    public void initSDK(String mapStr, final int functionId, int resumeFunc) {

        // Zero is treated as "no id", so it never overwrites a stored resume function.
        if (resumeFunc != 0) {
            this.resumeFunction = resumeFunc;
        }

        // The listener must be set before wdInital so the init outcome, and every later login,
        // logout and pay result, has somewhere to go.
        this.sdk.wdSetListener(new YooGameListener() {
            @Override
            public void onInit() {
                // functionId is captured by the closure and stored only when init succeeds, so the
                // success is sent to the id of this initSDK call.
                initSuccessCallback = functionId;
                onInitSuccess();
                System.out.print("初始化成功");
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {

                // Field mapping: sid becomes the session sent as extInfo, uid becomes both token
                // and channelUid, and nickname becomes userId.
                String session = loginResult.getSid();
                String token = loginResult.getUid();
                String userId = loginResult.getNickname();
                onLoginSuccess(session,token,userId);

                System.out.print("登录成功");
            }

            @Override
            public void onSubmitExtraDataResult() {
                System.out.print("提交角色信息成功");
            }

            @Override
            public void onLogout() {
                onLogoutResult();
                System.out.print("注销成功");
            }

            @Override
            public void onPayResult(PayResult payResult) {
                onPaySuccess();
                System.out.print("支付成功,"+payResult.toString());
            }

            // Failures arrive here as state codes; any code not listed is only printed and reaches
            // no Lua function.
            @Override
            public void onResult(int stateCode, String resultDesc) {
                System.out.print(resultDesc);
                switch (stateCode) {

                    case -200://登录失败
                        onLoginFailed();
                        break;
                    case -400:
                        onLogoutResult();
                        break;
                    case -300: //支付失败
                        onPayFail();
                        break;
                    case -100: //初始化失败
                        // Storing the id first makes onInitFail answer this call's function
                        // instead of the global onInitFail.
                        initFailCallback = functionId;
                        onInitFail();
                        break;
                    default:
                        System.out.print(resultDesc);
                        break;
                }

            }
        });
        mAppId = "YOUR_APP_ID";
        mAppKey = "YOUR_APP_KEY";
        // Uses appActivity from the base class, so it must be set before Lua calls initSDK.
        this.sdk.wdInital(this.appActivity, mAppId, mAppKey);
    }

    //login
    @Override
    public void login(String mapStr,int functionId)
    {
        if (sdk != null)
        {
            sdk.wdLogin();
        }
        // The result comes back through the initSDK listener, which reads loginCallback in
        // onLoginSuccess or onLoginFailed.
        loginCallback = functionId;
    }

    @Override
    public void logout(String mapStr,int functionId)
    {
        if (sdk != null)
        {
            sdk.wdLogout();
        }
        // Read by onLogoutResult, which both onLogout and state code -400 lead to.
        logoutCallback = functionId;
    }


    @Override
    public void getPayInfo(String mapStr,int functionId)
    {
    }


    @Override
    public void pay(String mapStr,int functionId)
    {
        // Every key read below is required; a missing one throws JSONException, and the catch
        // reports code 1 to functionId without sending any order.
        try {
            JSONObject map = new JSONObject(mapStr);

            // The Lua keys are renamed for the SDK: storeId becomes productId, goodsName becomes
            // productName, amount becomes price, and accountID becomes roleId.
            String productId = map.getString("storeId");
            String productName = map.getString("goodsName");
            String price = map.getString("amount");
            String serverId = map.getString("serverId");
            String serverName = map.getString("serverName");
            String roleId = map.getString("accountID");

            String roleName = map.getString("roleName");
            String roleLevel = map.getString("roleLevel");

            String currencyType = map.getString("currencyType");

            String markMsg = map.getString("markMsg");
            // Both fields are set only after every key was read, so a parse failure leaves the
            // previous pending pay untouched.
            _markMsg = markMsg;
            payCallback = functionId;

            JSONObject orderInfo = new JSONObject();
            orderInfo.put("serverId", serverId);
            orderInfo.put("serverName", serverName);
            orderInfo.put("roleId", roleId);
            orderInfo.put("roleName", roleName);
            orderInfo.put("roleLevel", roleLevel);

            orderInfo.put("price",price);
            orderInfo.put("productId",productId);
            orderInfo.put("productName",productName);
            orderInfo.put("currencyType",currencyType);
            orderInfo.put("notifyURL", "");
            // markMsg travels as the order extension and is echoed back to Lua as transId by
            // onPaySuccess.
            orderInfo.put("extension", markMsg);

            this.sdk.wdPay(orderInfo);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LuaTable table = new LuaTable();
            table.add("code", 1);
            table.add("msg", "支付失败");
            callLuaFunctionWithString(table.toString(), functionId);
        }
    }

    @Override
    public void submmitData(String mapStr,int functionId)
    {
        // Any missing key other than stateTag throws JSONException, and the catch answers with
        // code 1.
        try {
            JSONObject map = new JSONObject(mapStr);
            String type = "";
            String serverId = map.getString("serverId");
            String serverName = map.getString("serverName");
            String roleId = map.getString("roleId");
            String roleName = map.getString("roleName");
            String roleLevel = map.getString("roleLevel");
            // vip is sent to the SDK under the name payLevel.
            String payLevel = map.getString("vip");

            // stateTag maps 0 to "2", 1 to "3", 2 to "5", 3 to "4" and 6 to "1"; a missing or
            // other value leaves type empty, yet the data is still submitted.
            if (map.has("stateTag")) {
                switch (map.getInt("stateTag"))
                {
                    case 0:
                        type = TYPE_CREATE_ROLE;
                        break;
                    case 1:
                        type = TYPE_ENTER_GAME;
                        break;
                    case 2:
                        type = TYPE_EXIT_GAME;
                        break;
                    case 3:
                        type = TYPE_LEVEL_UP;
                        break;
                    case 6:
                        type = TYPE_LOGIN;
                        break;
                    default:
                        break;
                }
            }

            JSONObject extraData=new JSONObject();
            extraData.put("type", type);
            extraData.put("serverId", serverId);
            extraData.put("serverName", serverName);
            extraData.put("roleId",roleId);
            extraData.put("roleName",roleName);
            extraData.put("roleLevel",roleLevel);
            extraData.put("payLevel",payLevel);

            this.sdk.wdSubmitExtraData(extraData);

            // Success is reported as soon as the data is handed to the SDK, not when the
            // listener's onSubmitExtraDataResult fires.
            LuaTable table = new LuaTable();
            table.add("code", 0);
            table.add("msg", "提交第三方数据成功");
            callLuaFunctionWithString(table.toString(), functionId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LuaTable table = new LuaTable();
            table.add("code", 1);
            table.add("msg", "JSON解析失败");
            callLuaFunctionWithString(table.toString(), functionId);
        }
    }

    public void onInitSuccess() {
        // A stored id gets a one-time answer and is cleared; without one, the global Lua function
        // onInitSuccess receives the same code 0 table.
        if (initSuccessCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 0);
            callLuaFunctionWithString(table.toString(), initSuccessCallback);
            initSuccessCallback = 0;
        } else {
            LuaTable table = new LuaTable();
            table.add("code", 0);
            Log.i("IGameSDK", "onInitSuccess");
            callLuaGlobalFunctionWithString(table.toString(), "onInitSuccess");
        }
    }


    public void onInitFail() {
        // Mirrors onInitSuccess with code 1; initFailCallback is set only by the -100 branch of
        // the listener.
        if (initFailCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 1);
            callLuaFunctionWithString(table.toString(), initFailCallback);
            initFailCallback = 0;
        } else {
            LuaTable table = new LuaTable();
            table.add("code", 1);
            Log.i("IGameSDK", "initFail");
            callLuaGlobalFunctionWithString(table.toString(), "onInitFail");
        }
    }

    /**
     * Builds the full login table first, then sends it either to the stored login id, which is
     * then cleared, or to the global onLoginResult.
     */
    public void onLoginSuccess(String session,String token,String userId) {
        LuaTable table = new LuaTable();
        table.add("code", 0);
        table.add("msg", "登录成功");
        table.add("token", token);
        table.add("channelId", "6kwan");
        table.add("userId",userId);
        table.add("authType","id_default");
        table.add("channelUid",token);
        table.add("extInfo",session);
        if (loginCallback != 0) {
            callLuaFunctionWithString(table.toString(), loginCallback);
            loginCallback = 0;
        } else {
            Log.i("IGameSDK", "setLogIn");
            callLuaGlobalFunctionWithString(table.toString(), "onLoginResult");
        }
    }

    public void onLoginFailed() {
        // With no stored id nothing is sent; with one, the retaining call is used and
        // loginCallback is kept, so a later success still reaches the same id.
        if (loginCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 1);
            table.add("msg", "登录失败");
            callLuaRetainFunctionWithString(table.toString(), loginCallback);
        }
    }

    public void onLogoutResult() {
        // A pending logout id gets "game fully exited"; otherwise the global onLogoutResult is
        // called, which covers logouts started from the SDK side.
        if (logoutCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 0);
            table.add("msg", "游戏完全退出");
            callLuaFunctionWithString(table.toString(), logoutCallback);
            logoutCallback = 0;
        } else {

            Log.i("IGameSDK", "setLogOut");

            LuaTable table = new LuaTable();
            table.add("code", 0);
            table.add("msg", "退出成功");
            callLuaGlobalFunctionWithString(table.toString(), "onLogoutResult");
        }
    }

    public void onPayFail() {
        // Sends code 1 to the stored pay id and clears it; _markMsg is left in place.
        if (payCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 1);
            table.add("msg", "支付失败");
            callLuaFunctionWithString(table.toString(), payCallback);
            payCallback = 0;
        }
    }

    public void onPaySuccess() {
        // Without a pending markMsg nothing is sent, even if the SDK reports a payment. Example:
        // after pay with markMsg "A1", Lua gets transId "A1" and the message with "A1" appended,
        // and both fields are reset.
        if (!_markMsg.isEmpty()) {
            log("支付成功交易号：" + _markMsg);

            if (payCallback != 0) {
                LuaTable table = new LuaTable();
                table.add("code", 0);
                table.add("transId", _markMsg);
                table.add("msg", "支付成功交易号：" + _markMsg);
                callLuaFunctionWithString(table.toString(), payCallback);
                payCallback = 0;
            }
            _markMsg = "";
        }
    }

    @Override
    public void exitGame(String mapStr,int functionId) {
        // Finishes the activity and then ends the whole process; no result is sent to functionId.
        this.appActivity.finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause()
    {
        // Each lifecycle hook tells the SDK before running the superclass behaviour.
        this.sdk.onActivityPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        this.sdk.onActivityResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        this.sdk.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK always sees the result first; the superclass gets it only when the SDK reports
        // it as not handled.
        this.sdk.onActivityResult(requestCode, resultCode, data);

        if (!this.sdk.isHandleActivityResult(requestCode, resultCode, data)) {
            LogUtil.d("onActivityResult not handled by yoogameSDK.");
            super.onActivityResult(requestCode, resultCode, data);
        }else{
            LogUtil.d("onActivityResult handled by yoogameSDK.");
        }
    }

    @Override
    public String getPubChannel() {
        return channel;
    }

    //----------------------------资源下载--------------
    public String getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        // Falls back to "1" if the package lookup fails; otherwise, for example, versionCode 12
        // becomes "12".
        String versionCode = "1";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void expansionFilesDelivered(int functionId) {
        boolean exist = true;
        // Builds the main expansion file name for the current version code and checks whether that
        // file is in its save location.
        String mainFileName = Helpers.getExpansionAPKFileName(this.appActivity, true, getVersionCode(this.appActivity));
        File expansionFile = new File(Helpers.generateSaveFileName(this.appActivity, mainFileName));
        if (!expansionFile.exists()) {
            exist = false;
        }

        // Sends {exist} only when Lua passed an id; no id means the check runs with no report.
        if (functionId != 0) {
            LuaTable table = new LuaTable();
            table.add("exist",exist);
            callLuaFunctionWithString(table.toString(), functionId);
        }

    }

    @Override
    public void starDownloadExpansionFile(int functionId) throws AndroidException {
        downloadCallback = functionId;
        final Context context = this.appActivity;
        // Notification intent that brings AppActivity to the front while the downloader service
        // runs.
        Intent notifierIntent = new Intent(context,AppActivity.class);
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                pendingIntent, SLDownloaderService.class);

        // When a download is needed, the client stub is created and connected on the UI thread,
        // and progress then arrives through onServiceConnected, onDownloadProgress and
        // onDownloadStateChanged. Otherwise Lua is told at once: code 0, 100 of 100.
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            this.appActivity.runOnUiThread(new Runnable()
            {
                public void run() {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(WandaGameSDK.this,SLDownloaderService.class);
                    mDownloaderClientStub.connect(WandaGameSDK.this.appActivity);
                }
            });
        } else {
            if (downloadCallback != 0 ) {
                LuaTable table = new LuaTable();
                table.add("code",0);
                table.add("progress",100);
                table.add("max",100);
                callLuaFunctionWithString(table.toString(), downloadCallback);
                downloadCallback = 0;
            }
        }
    }


    /**
     * Proxy to the download service, created once the stub connects.
     */
    private IDownloaderService mRemoteService;

    /**
     * Client stub created in starDownloadExpansionFile; onServiceConnected relies on it being set.
     */
    private IStub mDownloaderClientStub;

    @Override
    public void onServiceConnected(Messenger m) {
        // Registering the stub's messenger is what makes the service send state and progress
        // updates back to this object.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * States 13 to 19 end the download with code 1 and progress 0. State 5 ends it with
     * code 0 and 100/100. Every other state reports nothing.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        switch(newState) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                if (downloadCallback != 0) {
                    LuaTable table = new LuaTable();
                    table.add("code", 1);
                    table.add("progress",0);
                    table.add("max",100);
                    callLuaFunctionWithString(table.toString(), downloadCallback);
                    downloadCallback = 0;
                }
                break;
            case 5:
                if (downloadCallback != 0) {
                    LuaTable table = new LuaTable();
                    table.add("code", 0);
                    table.add("progress",100);
                    table.add("max",100);
                    callLuaFunctionWithString(table.toString(), downloadCallback);
                    downloadCallback = 0;
                }
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Progress uses code 4 with overall bytes done and total; the retaining call keeps
        // downloadCallback until onDownloadStateChanged sends a final result.
        if (downloadCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("code", 4);
            table.add("progress",progress.mOverallProgress);
            table.add("max",progress.mOverallTotal);
            callLuaRetainFunctionWithString(table.toString(), downloadCallback);
        } 
    }

    @Override
    public void startUnZip(int functionId) {
        // Extracts the main expansion file into the Cocos writable path plus "/update/"; if the
        // file is missing, code 1 with 0 of 0 is sent instead.
        unzipCallback =  functionId;
        String fileName = Helpers.getExpansionAPKFileName(this.appActivity, true, getVersionCode(this.appActivity));
        File expansionFile = new File(Helpers.generateSaveFileName(this.appActivity,fileName));
        if (expansionFile.exists()) {
            fileName = Helpers.generateSaveFileName(this.appActivity, fileName);
            String dir = Cocos2dxHelper.getCocos2dxWritablePath()+"/update/";
            // The task reports back through onProgress and onFinish on this object.
            new ZipExtractorTask(fileName, dir,true, this).execute();
        } else {
            if (unzipCallback != 0) {
                LuaTable table = new LuaTable();
                table.add("code", 1);
                table.add("progress",0);
                table.add("max",0);
                callLuaFunctionWithString(table.toString(), unzipCallback);
                unzipCallback = 0;
            }
        }
    }

    @Override
    public void onProgress(int max,int progress) {
        if (unzipCallback != 0) {
            LuaTable table = new LuaTable();
            table.add("progress",progress);
            table.add("max",max);
            // Reaching max ends the flow: for example, max 200 and progress 200 sends code 0 and
            // clears the id, while progress 150 sends code 4 and keeps it.
            if (max == progress) {
                table.add("code", 0);
                callLuaFunctionWithString(table.toString(), unzipCallback);
                unzipCallback = 0;
            } else {
                table.add("code", 4);
                callLuaRetainFunctionWithString(table.toString(), unzipCallback);
            }
        }
    }

    @Override
    public void onFinish(Boolean result) {
        // Code follows the extraction result, with progress shown as 100 of 100.
        LuaTable table = new LuaTable();
        if(result) {
            table.add("code",0);
        } else {
            table.add("code",1);
        }
        table.add("progress",100);
        table.add("max",100);
        // If onProgress already reached max and cleared the id, this final result is not sent.
        if (unzipCallback != 0) {
            callLuaFunctionWithString(table.toString(), unzipCallback);
            unzipCallback = 0;
        }
    }

}
