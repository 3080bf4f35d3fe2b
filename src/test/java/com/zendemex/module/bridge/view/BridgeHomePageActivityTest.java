package com.zendemex.module.bridge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.zendemex.app.R;
import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.livebus.LiveEventBus;
import com.zendemex.library.uikit.tabbar.DGTabBarMenuView;
import com.zendemex.module.model.bridge.BridgeHomeBubbleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.privacy.PrivacyDialogs;

/** Home with the shipped tabs (home, mine). */
@RunWith(RobolectricTestRunner.class)
public class BridgeHomePageActivityTest {

    @Test
    public void tabsFromTheConfigSwitchPagesByTagTapAndShowBadges() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
        // tab_tag names the tab to open on; "mine" is the second of the two tabs, position 1.
        Intent intent = new Intent(app, BridgeHomePageActivity.class).putExtra("tab_tag", "mine");
        BridgeHomePageActivity home = Robolectric.buildActivity(BridgeHomePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DGTabBarMenuView tabs = home.findViewById(R.id.tabMenu);
        ViewPager2 pages = home.findViewById(R.id.viewPager);
        assertEquals(2, tabs.size());
        assertEquals(1, pages.getCurrentItem());
        assertEquals(1, tabs.getSelectedPosition());

        // The click switches both the page and the selection without idling the looper.
        tabs.getItemView(0).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(0, tabs.getSelectedPosition());

        // Posting a bubble for tag "mine" with text "3" must show that text on tab 1; idling the
        // looper delivers the post.
        LiveEventBus.<BridgeHomeBubbleBean>get("bridge_home_bubble").post(BridgeHomeBubbleBean.show("mine", "3", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", tabs.getItemView(1).getTvTextTip().getText().toString());
        assertEquals(View.VISIBLE, tabs.getItemView(1).getTvTextTip().getVisibility());
        assertTrue(home.getSupportFragmentManager().getFragments().size() >= 1);
    }

    @Test
    public void pageLinkCopiedElsewhereOpensWhenTheHomeResumes() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = Base64.encodeToString("{\"openUrl\":\"https://app.example/promo.html\"}".getBytes(), Base64.NO_WRAP);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "88yytxdata://" + link));
        // A plain home start with no extras; setup runs through onResume, where the clipboard link
        // is picked up.
        Robolectric.buildActivity(BridgeHomePageActivity.class, new Intent(app, BridgeHomePageActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The link opens a container page whose open_url is the link's openUrl.
        assertEquals(BridgeContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/promo.html", next.getStringExtra("open_url"));
        assertEquals("the link is used once", "", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
