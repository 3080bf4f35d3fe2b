/*
 * Checks the config service against a local server. Before any refresh the service reports
 * defaults that point at that server; refresh() fetches the served global config, posts its home
 * page part on the bridge_home_page_config bus, keeps it, and caches the whole config in storage.
 * A second test checks the leading-dot host rule of WebHelper. The @After step resets the served
 * config and the cache, so later tests start from defaults.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.livebus.LiveEventBus;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.module.base.constant.StorageKey;
import com.zendemex.module.base.service.IDGConfigService;
import com.zendemex.module.model.config.AppGlobalConfigBean;
import com.zendemex.module.model.config.HomePageConfigBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.bridge2.WebHelper;
import app.privacy.PrivacyDialogs;
import app.server.LocalAppServer;
import app.storage.StorageManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    @Test
    public void refreshFetchesCachesAndHandsTheHomeConfigOn() throws Exception {
        LocalAppServer server = LocalAppServer.start(LocalAppServer.configuredPort());
        server.setGlobalConfig("{\"tabbarConfig\":{\"basicTabs\":[{\"pageId\":\"news\",\"url\":\"https://m.example/news\"}]}}");
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
        IDGConfigService config = DGServiceManager.requiredGet(IDGConfigService.class);
        // Before the refresh the base URL is the local server's and the first tab is the default
        // "home", not the served "news".
        assertEquals(server.baseUrl(), config.getAppEnvironmentConfig().appBaseUrl);
        assertEquals("home", config.getHomePageConfig().getBasicTabs().get(0).getPageId());

        List<HomePageConfigBean> posted = new ArrayList<>();
        // observeForever needs no lifecycle owner, so this collector works from a plain JUnit
        // method and records every config posted.
        LiveEventBus.<HomePageConfigBean>get("bridge_home_page_config").observeForever(posted::add);
        config.refresh();
        // Waits for at most 100 rounds of 50 ms, about five seconds, idling the main looper each
        // round so the post reaches the observer.
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("news", posted.get(0).getBasicTabs().get(0).getPageId());
        assertEquals("news", config.getHomePageConfig().getBasicTabs().get(0).getPageId());
        // The fetched config is also cached under APP_GLOBAL_CONFIG, with the tab URL exactly as
        // served.
        AppGlobalConfigBean cached = StorageManager.INSTANCE.getStorage()
                .getParcelable(StorageKey.APP_GLOBAL_CONFIG, AppGlobalConfigBean.class, null);
        assertEquals("https://m.example/news", cached.getTabbarConfig().getBasicTabs().get(0).getUrl());
    }

    @Test
    public void dotRuleOfInjectAndShareListsMatchesSubDomainsOnly() {
        // A leading dot matches hosts under the domain; badexample.com only ends in the same
        // letters and does not match.
        assertTrue(WebHelper.matchesRule(".example.com", "https://m.example.com/a"));
        assertFalse(WebHelper.matchesRule(".example.com", "https://badexample.com/a"));
    }

    @After
    public void dropTheFetchedConfig() throws Exception {
        // Clears the served config and the cached copy so the next test sees defaults again.
        LocalAppServer.start(LocalAppServer.configuredPort()).setGlobalConfig(null);
        StorageManager.INSTANCE.getStorage().removeValues(StorageKey.APP_GLOBAL_CONFIG);
    }
}
