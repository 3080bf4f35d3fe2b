/*
 * Checks the upgrade prompt the home page shows, with a local app server answering the version
 * request. Setup starts the server, accepts privacy and starts the framework modules, re-running
 * the initializer with this test's Application when an earlier test already started them; teardown
 * clears the served version. settle waits for the app's OkHttp calls to drain, runs main-thread
 * work, then returns the shown UpdateDialogFragment. Every check therefore reads the dialog only
 * after both the request and its callback have completed.
 */
package app.upgrade;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.module.bridge.view.BridgeHomePageActivity;
import com.zendemex.module.network.DGRetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import app.privacy.PrivacyDialogs;
import app.server.LocalAppServer;
import app.storage.StorageManager;
import app.upgrade.dialog.UpdateDialogFragment;
import app.upgrade.viewmodel.AppUpgradeViewModel;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade check the home page runs on resume, against the app server's version endpoint. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalAppServer server;
    private ActivityController<BridgeHomePageActivity> home;

    @Before
    public void consentStartsTheModules() throws Exception {
        server = LocalAppServer.start(LocalAppServer.configuredPort());
        PrivacyDialogs.acceptPrivacy();
        if (FrameworkFacade.INSTANCE.isInitialized()) {
            // an earlier test of this JVM started them with its Application: start them with this one
            FrameworkFacade.INSTANCE.getInitializer().init(app);
        } else {
            FrameworkFacade.INSTANCE.initOnce();
        }
    }

    @After
    public void noVersion() {
        // Clears the served version so a later test in this JVM starts from a server with no
        // version answer.
        server.setAppVersion(null);
    }

    /** Lets the app's HTTP calls finish and their answers run on the main thread; the shown update dialog, or null. */
    private UpdateDialogFragment settle() throws InterruptedException {
        // The dispatcher of the OkHttp client behind the app's Retrofit instance is what reports
        // calls still in flight.
        OkHttpClient client = (OkHttpClient) DGRetrofitClient.INSTANCE.getAppRetrofit().callFactory();
        // Waits up to 200 × 20 ms, about 4 s, and stops early once no call is running; a call
        // still running after that is not waited for.
        for (int i = 0; i < 200 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // Responses are handed to the main looper, so this idle runs their handlers, including the
        // one that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (UpdateDialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
    }

    /** The check the home page runs on resume, with the next answer of the server. */
    private UpdateDialogFragment checkWith(String version) throws InterruptedException {
        server.setAppVersion(version);
        // A fresh view model runs the same check the home page runs on resume, against the
        // activity the test already built.
        new AppUpgradeViewModel().checkOnResume(home.get());
        return settle();
    }

    @Test
    public void aForcedVersionShowsADialogThatStaysAndOpensTheDownloadInTheBrowser() throws Exception {
        server.setAppVersion("{\"version\":\"2.0.0\",\"title\":\"Version 2\",\"changelog\":\"Fixes\","
                + "\"updateUrl\":\"https://app.example/app.apk\",\"isForceUpgrade\":true}");
        // Building the home page with setup reaches resume, which starts the check; settle then
        // waits for its answer.
        home = Robolectric.buildActivity(BridgeHomePageActivity.class).setup();
        UpdateDialogFragment fragment = settle();
        assertNotNull(fragment);
        // A forced upgrade dialog cannot be cancelled and hides its negative button.
        assertFalse(fragment.isCancelable());
        AlertDialog dialog = (AlertDialog) fragment.requireDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Showing the dialog records one reminder in storage.
        assertEquals(1, StorageManager.INSTANCE.getStorage().getInt("upgrade_app_version_tip_count", 0));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.example/app.apk", browser.getDataString());
        // For a forced version, the dialog stays open after the download is opened.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void reminderLimitsVersionOrderReminderTimeAndThePreferredMarket() throws Exception {
        // this version was offered twice already, at most twice allowed
        String offered = "{\"version\":\"1.0.1\",\"updateUrl\":\"https://app.example/app.apk\",\"times\":2}";
        // The same version is stored with times 2 and a tip count of 2, so the reminder limit is
        // reached and the check shows nothing.
        StorageManager.INSTANCE.getStorage().putObject("upgrade_app_version_info",
                new com.google.gson.Gson().fromJson(offered, com.zendemex.module.upgrade.bean.AppVersionBean.class));
        StorageManager.INSTANCE.getStorage().putInt("upgrade_app_version_tip_count", 2);
        server.setAppVersion(offered);
        home = Robolectric.buildActivity(BridgeHomePageActivity.class).setup();
        assertNull(settle());

        // a new version through the app markets: the preferred one, installed and offered, wins over the first
        for (String market : new String[]{"com.first.market", "com.preferred.market"}) {
            // Each market gets an activity that handles ACTION_VIEW market: intents in the default
            // category, so the package manager reports both as installed handlers.
            ComponentName details = new ComponentName(market, market + ".Details");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme("market");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        }
        StorageManager.INSTANCE.getStorage().putString("upgrade_preferred_market", "com.preferred.market");
        // The preferred market is listed second, so an intent naming it shows that the stored
        // preference wins over list order.
        UpdateDialogFragment fragment = checkWith("{\"version\":\"1.1\",\"changelog\":\"New\",\"isUpdateInMarket\":true,"
                + "\"marketList\":[\"com.first.market\",\"com.preferred.market\"]}");
        AlertDialog dialog = (AlertDialog) fragment.requireDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("com.preferred.market", market.getPackage());
        // The market intent opens the details page for this app's package id.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // A non-forced dialog closes after its positive button is tapped.
        assertFalse(dialog.isShowing());

        // not newer than this app (1.0.0), and a forced one whose reminder time (2100) is still ahead: no dialog
        assertNull(checkWith("{\"version\":\"1.0\",\"updateUrl\":\"https://app.example/app.apk\"}"));
        assertNull(checkWith("{\"version\":\"3.0\",\"updateUrl\":\"https://app.example/app.apk\",\"isForceUpgrade\":true,\"updateTime\":4102444800}"));
        // its reminder time has passed: the dialog shows
        assertNotNull(checkWith("{\"version\":\"3.0\",\"updateUrl\":\"https://app.example/app.apk\",\"isForceUpgrade\":true,\"updateTime\":1000}"));
    }
}
