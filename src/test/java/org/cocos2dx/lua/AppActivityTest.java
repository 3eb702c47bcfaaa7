/*
 * Starts AppActivity under Robolectric, calls its static methods as Lua would, and compares the
 * exact lines the Lua bridge logs. These are "<functionId> <json>" for an answer, "release
 * <functionId>" when the function is let go, or "<global> <json>" when initSDK or logout get
 * functionId 0. YooGameSDK answers by posting to the main looper, so every check goes through
 * lua(). Its singleton switches and the expansion file outlive a test, so tearDown resets both.
 */
package org.cocos2dx.lua;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.yoogame.sdk.YooGameSDK;
import com.yoogame.sdk.inner.log.LogUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each call as Lua makes it through AppActivity, read from what the bridge stand-in logs. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Written with single quotes and bare keys, which org.json's parser accepts; markMsg order-42
     * comes back as transId when the order is paid.
     */
    static final String ORDER = "{storeId:'gem6',goodsName:'Gems',amount:'6',serverId:'1',serverName:'S1',"
            + "accountID:'a1',roleName:'Hero',roleLevel:'9',currencyType:'USD',markMsg:'order-42'}";
    /**
     * Left open so each submmitData case closes it, with a stateTag or without one.
     */
    static final String ROLE = "{serverId:'1',serverName:'S1',roleId:'r1',roleName:'Hero',roleLevel:'9',vip:'0'";

    private final YooGameSDK yoo = YooGameSDK.getInstance();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() takes the activity through onCreate, which makes the wrapper that the static
        // calls use.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        AppActivity.initSDK("{}", 1, 0);
        // Drains initSDK's answer and the start-up logs, so each test starts with an empty log.
        lua();
    }

    @After
    public void tearDown() {
        yoo.setPaid(false);
        yoo.setFailing(false);
        expansionFile(activity).delete();
    }

    /** Runs what is posted to the main thread, then takes what Lua received since the last call. */
    static List<String> lua() {
        // YooGameSDK answers, service binding and Messenger replies all wait in the main looper
        // until this runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = logs(Cocos2dxLuaJavaBridge.TAG);
        // Clears every tag, LogUtil's included, so the next logs() call sees only lines written
        // since this one.
        ShadowLog.clear();
        return calls;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Android's part: the download service is there to bind to; started or not. */
    static SLDownloaderService downloaderService(AppActivity activity) {
        Intent intent = new Intent(activity, SLDownloaderService.class);
        SLDownloaderService service = Robolectric.buildService(SLDownloaderService.class, intent).create().get();
        // Registers the binder so the wrapper's bindService connects to this service;
        // Robolectric's startService only records the intent, so tests run onStartCommand
        // themselves.
        shadowOf(activity.getApplication())
                .setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    static File expansionFile(AppActivity activity) {
        activity.getObbDir().mkdirs();
        // The name must match what Helpers builds from this package and its versionCode, or the
        // delivered and download checks miss the file.
        return new File(activity.getObbDir(), "main.1.org.cocos2dx.lua.obb");
    }

    /**
     * Two file entries and no folder entries, so extraction reports a max of 2 and must create src
     * and res itself.
     */
    static void writeZip(File file) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("src/main.lua"));
            zip.write("print('hi')".getBytes());
            zip.putNextEntry(new ZipEntry("res/config.json"));
            zip.write("{}".getBytes());
        }
    }

    @Test
    public void startSetsUpTheEngineAndTheWrapper() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), Cocos2dxHelper.getCocos2dxWritablePath());
    }

    @Test
    public void getPubChannelIsGoogle() {
        assertEquals("google", AppActivity.getPubChannel());
    }

    @Test
    public void initSDKAnswersTheFunctionOrTheGlobal() {
        // A nonzero functionId gets the answer, then its release; with 0 the answer goes to a
        // global named for the outcome, and nothing is released.
        AppActivity.initSDK("{}", 5, 0);
        assertEquals(asList("5 {\"code\":0}", "release 5"), lua());
        AppActivity.initSDK("{}", 0, 0);
        assertEquals(asList("onInitSuccess {\"code\":0}"), lua());
        yoo.setFailing(true);
        AppActivity.initSDK("{}", 6, 0);
        assertEquals(asList("6 {\"code\":1}", "release 6"), lua());
        AppActivity.initSDK("{}", 0, 0);
        assertEquals(asList("onInitFail {\"code\":1}"), lua());
    }

    @Test
    public void loginSendsTheGuestOrKeepsTheFunctionOnFailure() throws Exception {
        AppActivity.login("{}", 2);
        List<String> calls = lua();
        assertEquals("release 2", calls.get(1));
        // substring(2) drops the "2 " prefix, which works only while the functionId is one digit.
        JSONObject result = new JSONObject(calls.get(0).substring(2));
        assertEquals(0, result.getInt("code"));
        assertEquals("Guest", result.getString("userId"));
        assertEquals(result.getString("token"), result.getString("channelUid"));
        assertTrue(result.getString("extInfo").length() > 0);
        assertEquals("id_default", result.getString("authType"));

        yoo.setFailing(true);
        AppActivity.login("{}", 3);
        // A failed login answers with no release line, so function 3 is kept.
        assertEquals(asList("3 {\"code\":1,\"msg\":\"登录失败\"}"), lua());
    }

    @Test
    public void logoutAnswersTheFunctionOrTheGlobal() {
        AppActivity.logout("{}", 4);
        assertEquals(asList("4 {\"code\":0,\"msg\":\"游戏完全退出\"}", "release 4"), lua());
        AppActivity.logout("{}", 0);
        assertEquals(asList("onLogoutResult {\"code\":0,\"msg\":\"退出成功\"}"), lua());
    }

    @Test
    public void payIsUnpaidUnlessTheTestPays() {
        // Both an empty order and a full one come back unpaid, since YooGameSDK answers -300
        // unless setPaid(true).
        AppActivity.pay("{}", 7);
        assertEquals(asList("7 {\"code\":1,\"msg\":\"支付失败\"}", "release 7"), lua());
        AppActivity.pay(ORDER, 8);
        assertEquals(asList("8 {\"code\":1,\"msg\":\"支付失败\"}", "release 8"), lua());
        yoo.setPaid(true);
        AppActivity.pay(ORDER, 9);
        assertEquals(asList("9 {\"code\":0,\"transId\":\"order-42\",\"msg\":\"支付成功交易号：order-42\"}",
                "release 9"), lua());
    }

    @Test
    public void submmitDataMapsStateTagToType() {
        // Each pair is the text closing ROLE and the type expected in the submitted data: stateTag
        // 0, 1, 2, 3 and 6 give 2, 3, 5, 4 and 1, while tag 4 or no tag gives an empty type.
        String[][] cases = {{",stateTag:0}", "2"}, {",stateTag:1}", "3"}, {",stateTag:2}", "5"},
                {",stateTag:3}", "4"}, {",stateTag:6}", "1"}, {",stateTag:4}", ""}, {"}", ""}};
        for (String[] c : cases) {
            AppActivity.submmitData(ROLE + c[0], 10);
            // get(0) is the wdSubmitExtraData line, logged at once during the call; the previous
            // lua() cleared the log, so no older line comes first.
            assertTrue(logs(LogUtil.TAG).get(0).contains("\"type\":\"" + c[1] + "\""));
            assertEquals(asList("10 {\"code\":0,\"msg\":\"提交第三方数据成功\"}", "release 10"), lua());
        }
        // An object with none of ROLE's fields answers code 1, still followed by the release.
        AppActivity.submmitData("{}", 11);
        assertEquals(asList("11 {\"code\":1,\"msg\":\"JSON解析失败\"}", "release 11"), lua());
    }

    @Test
    public void expansionFilesDeliveredTellsWhetherTheMainFileIsThere() throws Exception {
        AppActivity.expansionFilesDelivered(2);
        assertEquals(asList("2 {\"exist\":false}", "release 2"), lua());
        writeZip(expansionFile(activity));
        AppActivity.expansionFilesDelivered(2);
        assertEquals(asList("2 {\"exist\":true}", "release 2"), lua());
    }

    @Test
    public void starDownloadExpansionFileEndsAtOnceOrFailsUnlicensed() throws Exception {
        SLDownloaderService service = downloaderService(activity);
        // With no file, the call starts SLDownloaderService; its onStartCommand always sets the
        // failed-fetching state, 16, which Lua gets as code 1 with progress 0 of 100.
        AppActivity.starDownloadExpansionFile(12);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SLDownloaderService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        assertEquals(asList("12 {\"code\":1,\"progress\":0,\"max\":100}", "release 12"), lua());

        writeZip(expansionFile(activity));
        AppActivity.starDownloadExpansionFile(13);
        assertEquals(asList("13 {\"code\":0,\"progress\":100,\"max\":100}", "release 13"), lua());
    }

    @Test
    public void downloadStatesAndProgressFollowTheirRules() throws Exception {
        WandaGameSDK sdk = new WandaGameSDK();
        sdk.appActivity = activity;
        downloaderService(activity);
        sdk.starDownloadExpansionFile(14);
        sdk.onDownloadStateChanged(4);
        sdk.onDownloadProgress(new DownloadProgressInfo(200, 50));
        // State 4 alone answers nothing; the progress call then answers code 4 with 50 of 200 and
        // keeps the function held.
        assertEquals(asList("14 {\"code\":4,\"progress\":50,\"max\":200}"), lua());
        sdk.onDownloadStateChanged(5);
        // State 5 ends the request: code 0, 100 of 100, then the release.
        assertEquals(asList("14 {\"code\":0,\"progress\":100,\"max\":100}", "release 14"), lua());
        sdk.onDownloadStateChanged(16);
        assertEquals(emptyList(), lua());
        sdk.starDownloadExpansionFile(15);
        sdk.onDownloadStateChanged(19);
        assertEquals(asList("15 {\"code\":1,\"progress\":0,\"max\":100}", "release 15"), lua());
    }

    @Test
    public void startUnZipExtractsTheExpansionFile() throws Exception {
        // Runs each AsyncTask's background work inline, so extraction is done when startUnZip
        // returns; the callbacks still wait for lua().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppActivity.startUnZip(15);
        assertEquals(asList("15 {\"code\":1,\"progress\":0,\"max\":0}", "release 15"), lua());

        File file = expansionFile(activity);
        writeZip(file);
        AppActivity.startUnZip(16);
        // One answer per entry: code 4 for 1 of 2, code 0 for 2 of 2, then the release.
        assertEquals(asList("16 {\"progress\":1,\"max\":2,\"code\":4}", "16 {\"progress\":2,\"max\":2,\"code\":0}",
                "release 16"), lua());
        File script = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/update/src/main.lua");
        assertEquals("print('hi')", new String(Files.readAllBytes(script.toPath())));

        Files.write(file.toPath(), "not a zip".getBytes());
        AppActivity.startUnZip(17);
        assertEquals(asList("17 {\"code\":1,\"progress\":100,\"max\":100}", "release 17"), lua());
    }

    @Test
    public void lifeCycleReachesTheSdk() {
        controller.pause().resume();
        activity.onActivityResult(1, 0, null);
        controller.pause().stop().destroy();
        // setUp's lua() cleared the start-up lines, so only these calls count; stop logs nothing,
        // and onActivityResult logs one line.
        assertEquals(asList("onActivityPause", "onActivityResume", "onActivityResult not handled by yoogameSDK.",
                "onActivityPause", "onActivityDestroy"), logs(LogUtil.TAG));
    }
}
