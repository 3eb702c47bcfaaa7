/*
 * Plays one session end to end under Robolectric with AppActivityTest's helpers, printing each
 * answer instead of asserting it. The expansion file is written only after the download step, so
 * that step reports failure and startUnZip then has a zip to extract.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppActivityTest.ORDER;
import static org.cocos2dx.lua.AppActivityTest.ROLE;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command's example: AppActivity starts, and this plays the Lua scripts' part, calling
 * its static methods for each call. It prints what Lua receives and ends with exitGame.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaScriptExample {
    private static void show(String step) {
        System.out.println("-- Lua: " + step);
        // Runs the posted answers and prints only the lines since the previous step.
        for (String call : AppActivityTest.lua()) {
            System.out.println("   gets " + call);
        }
    }

    @Test
    public void play() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // AsyncTask work runs inline, so the unzip finishes inside startUnZip.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSDK("{}", 1, 0);
        show("initSDK");
        AppActivity.login("{}", 2);
        show("login");
        AppActivity.submmitData(ROLE + ",stateTag:1}", 3);
        show("submmitData");
        AppActivity.pay(ORDER, 4);
        show("pay");
        System.out.println("-- Lua: getPubChannel gets " + AppActivity.getPubChannel());
        AppActivity.expansionFilesDelivered(5);
        show("expansionFilesDelivered");
        SLDownloaderService service = AppActivityTest.downloaderService(activity);
        AppActivity.starDownloadExpansionFile(6);
        // Run by hand, since Robolectric only records the started service; this sets its failed
        // state before show lets the answer arrive.
        service.onStartCommand(new Intent(activity, SLDownloaderService.class), 0, 1);
        show("starDownloadExpansionFile");
        AppActivityTest.writeZip(AppActivityTest.expansionFile(activity));
        AppActivity.startUnZip(7);
        show("startUnZip, with the expansion file put in place by hand");
        AppActivity.logout("{}", 8);
        show("logout");
        System.out.println("-- Lua: exitGame");
        AppActivity.exitGame("{}", 9);
        // Reached only if exitGame returns, which counts as failure.
        throw new AssertionError("exitGame did not end the process");
    }
}
