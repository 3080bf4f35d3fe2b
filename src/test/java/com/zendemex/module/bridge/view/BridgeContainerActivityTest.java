package com.zendemex.module.bridge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zendemex.library.base.FrameworkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.privacy.PrivacyDialogs;

@RunWith(RobolectricTestRunner.class)
public class BridgeContainerActivityTest {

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
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        BridgeContainerActivity reverse = open("landscape-right");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, reverse.getRequestedOrientation());
    }
}
