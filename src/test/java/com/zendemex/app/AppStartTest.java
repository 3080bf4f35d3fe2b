/*
 * Boots the app the way Android does, with HostApplication, and checks the services it sets up,
 * the launcher's consent dialog, and the privacy web page. Two helpers find the consent dialog by
 * its fragment tag and a view by its exact text, so the tests can tap buttons as a user would. In
 * the consent test, accepting in the first launcher is what stops the second launcher in the same
 * test from asking again.
 */
package com.zendemex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.uikit.DGUIKit;
import com.zendemex.module.launcher.view.LauncherActivity;
import com.zendemex.module.launcher.view.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.privacy.PrivacyDialogs;
import app.stat.StatEvent;
import app.stat.StatManager;
import app.storage.StorageManager;
import host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path as Android runs it: Application with its content provider, consent, privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppStartTest {

    /**
     * Idles the main looper first, because a dialog shown through the fragment manager is added by
     * a later transaction. Returns null when no fragment with that tag exists.
     */
    private static DialogFragment consentDialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showPrivateInfoDialog");
    }

    /**
     * Depth-first search from view that returns the first TextView whose text equals text exactly.
     * Returns null when neither the view nor any descendant matches.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void applicationStartsTheFacadeStorageAndUiKitAndTracksActivitiesOnce() {
        // The Application's onCreate has already run here, so the facade, UI kit and storage must
        // be ready before any activity starts.
        assertTrue(FrameworkFacade.INSTANCE.isSetUp());
        assertSame(RuntimeEnvironment.getApplication(), DGUIKit.getInstance().getContext());
        StorageManager.INSTANCE.getStorage().putString("probe", "1");
        assertEquals("1", StorageManager.INSTANCE.getStorage().getString("probe", null));

        ActivityController<PrivacyActivity> page = Robolectric.buildActivity(PrivacyActivity.class).setup();
        Activity activity = page.get();
        // After setup the activity's task holds exactly one entry, so the activity is recorded
        // once rather than once per lifecycle step.
        assertEquals(1, FrameworkFacade.INSTANCE.getEnvironment().getTaskStacks().get(activity.getTaskId()).size());
        assertTrue(FrameworkFacade.INSTANCE.getAppStatus().isForeground());
        // Stopping the only started activity moves the app to the background.
        page.pause().stop();
        assertFalse(FrameworkFacade.INSTANCE.getAppStatus().isForeground());
        // Destroy removes the activity, and the emptied task no longer has a stack entry at all.
        page.destroy();
        assertNull(FrameworkFacade.INSTANCE.getEnvironment().getTaskStacks().get(activity.getTaskId()));
    }

    @Test
    public void firstStartAsksForConsentAgreeStartsTheComponentsAndALaterStartDoesNotAsk() {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        DialogFragment dialog = consentDialog(first);
        assertNotNull(dialog);
        String agree = first.getString(R.string.privacy_positive);
        // Taps the view that shows the agree string, then idles so the work posted by the click
        // runs.
        viewWithText(dialog.requireDialog().getWindow().getDecorView(), agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyDialogs.isPrivacyAccepted());
        assertTrue(FrameworkFacade.INSTANCE.isInitialized());
        assertFalse(StatManager.getInstance().isDisabled());
        // With stats enabled an event can be uploaded immediately; the test only requires that
        // this call does not throw.
        StatEvent.create("evt_startup").putExtra("scenes", "main").uploadNow();

        // A second start, this time through a deep link, finds consent already stored and shows no
        // dialog.
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zendemex://home"))).setup().get();
        assertNull(consentDialog(second));
    }

    @Test
    public void privacyPageLoadsItsUrlAndHandsTelephoneLinksToTheSystem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("open_url", "https://portal.example/mobile/policy.aspx");
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        android.webkit.WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://portal.example/mobile/policy.aspx", shadowOf(webView).getLastLoadedUrl());

        // A title reported through the chrome client must appear on screen as text.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Privacy Policy");
        assertNotNull(viewWithText(page.getWindow().getDecorView(), "Privacy Policy"));

        // The web view client keeps tel: links out of the web view by returning true, and starts a
        // system ACTION_VIEW intent with the same URI instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
