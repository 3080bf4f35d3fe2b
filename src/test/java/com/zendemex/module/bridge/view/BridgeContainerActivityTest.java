/*
 * Starts BridgeContainerActivity directly from intents after consent and init, and checks the
 * hosted web page fragment, the orientation it requests, and how an open link reaches the page
 * already open. The second test builds the home page first and then the container. It then
 * forwards a link and replays the started intent into the container with newIntent.
 */
package com.zendemex.module.bridge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.DGRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.privacy.PrivacyDialogs;
import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BridgeContainerActivityTest {

    /**
     * Accepts consent and initializes the framework, then starts the container on the default web
     * view fragment. The intent carries a URL, an orientation name and the supported-orientation
     * mask 2 | 8.
     */
    private BridgeContainerActivity open(String orientation) {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
        Intent intent = new Intent(app, BridgeContainerActivity.class)
                .putExtra("target_fragment", "fragment_def_web_view")
                .putExtra("open_url", "https://m.example/a")
                .putExtra("page_orientation", orientation)
                .putExtra("page_supported_orientation", 2 | 8);
        return Robolectric.buildActivity(BridgeContainerActivity.class, intent).setup().get();
    }

    @Test
    public void hostsTheWebPageInTheOrientationItAllows() {
        BridgeContainerActivity page = open("landscape-left");
        assertTrue(page.getCurrentFragment() instanceof BridgeWebViewFragment);
        // Under that mask, landscape-left is granted as SCREEN_ORIENTATION_LANDSCAPE, while
        // landscape-right below is left unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        BridgeContainerActivity reverse = open("landscape-right");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reverse.getRequestedOrientation());
    }

    @Test
    public void anOpenLinkToTheOpenPageLoadsItsLandingUrlThere() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
        // the home is open beneath (else the router opens it first)
        Robolectric.buildActivity(BridgeHomePageActivity.class, new Intent(app, BridgeHomePageActivity.class)).setup();
        ActivityController<BridgeContainerActivity> controller = Robolectric.buildActivity(BridgeContainerActivity.class,
                new Intent(app, BridgeContainerActivity.class).putExtra("open_url", "https://m.example/a")).setup();
        // The link is forwarded from the container itself and carries the new address as its
        // landing_url query.
        DGRouter.with(controller.get()).url("zendemex://open?landing_url=https://m.example/c").forward();
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedActivity();
        // Only the SINGLE_TOP and CLEAR_TOP bits are compared; both must be set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                again.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // the page on top is that screen: Android hands it the intent
        controller.pause().newIntent(again).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // AppHost.findWebView locates the web view in the decor view; its URL must now be the
        // landing URL, not the first one.
        assertEquals("https://m.example/c", AppHost.findWebView(controller.get().getWindow().getDecorView()).getUrl());
    }
}
