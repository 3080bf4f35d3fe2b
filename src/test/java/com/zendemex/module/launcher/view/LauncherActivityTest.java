/*
 * Runs the launcher with consent already given, so it goes straight to the splash of the shipped
 * launch config. One test skips the splash, then checks the home start, the recorded skip event,
 * and that the launcher finishes. The other lets the countdown run out and checks that a deep
 * link's tab tag reaches the home page.
 */
package com.zendemex.module.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendemex.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.cache.db.GlobalDataEntity;
import app.privacy.PrivacyDialogs;
import app.storage.StorageManager;

/** The splash of the shipped launch config (image, 3 s countdown, skip at the top right). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentGiven() {
        // Consent is given first; otherwise the launcher would show the consent dialog instead of
        // the splash.
        PrivacyDialogs.acceptPrivacy();
    }

    @Test
    public void splashCountsDownAndSkipGoesHome() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = launcher.findViewById(R.id.skippedText);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.splashAnimation).getVisibility());
        // The 3 s countdown is shown as the two-digit "Skip 03" before any tick.
        assertEquals("Skip 03", skip.getText().toString());
        FrameLayout.LayoutParams corner = (FrameLayout.LayoutParams) launcher.findViewById(R.id.skippedContainer).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.END, corner.gravity);

        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BridgeHomePageActivityName, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        GlobalDataEntity skipStat = null;
        // Polls up to 100 times at 20 ms each, about 2 s in all, until the stat record exists.
        for (int i = 0; i < 100 && skipStat == null; i++) { // the repository writes on its IO thread
            Thread.sleep(20);
            skipStat = StorageManager.INSTANCE.getRepository().getOpenLocalData("YSS_APP_REPORT_DATA");
        }
        // The stored report value must include the skip event's name.
        assertTrue(skipStat.getValue().contains("YSS_LAUNCHPAGE_SKIP"));
        // The launcher must be finishing within 500 ms of the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aDeepLinkOpensItsPageAfterTheSplash() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zendemex://switchTab?tag=mine"));
        Robolectric.buildActivity(LauncherActivity.class, link).setup();
        // Four seconds covers the 3 s countdown, after which the link is routed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeHomePageActivityName, home.getComponent().getClassName());
        // The link's tag query becomes the tab_tag extra of the home start.
        assertEquals("mine", home.getStringExtra("tab_tag"));
    }

    /**
     * Compared as a plain class-name string against the started intent's component.
     */
    private static final String BridgeHomePageActivityName = "com.zendemex.module.bridge.view.BridgeHomePageActivity";
}
