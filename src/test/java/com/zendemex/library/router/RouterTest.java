/*
 * Checks the router after consent: which modules and services its table registers, and how forward
 * opens a page. A URL forward first starts the bridge home page and, after a delay, the container
 * for that URL, reporting success only at that point. An unknown path with the home step turned
 * off reports an error and starts nothing.
 */
package com.zendemex.library.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.impl.DGRouter;
import com.zendemex.library.router.impl.RouterErrorResult;
import com.zendemex.library.router.impl.RouterResult;
import com.zendemex.library.router.impl.application.DGModuleManager;
import com.zendemex.library.router.impl.service.DGServiceManager;
import com.zendemex.library.router.support.CallbackAdapter;
import com.zendemex.module.base.service.IDGAuthService;
import com.zendemex.module.base.service.IDGConfigService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bridge.callback.BridgeEnvironment;
import app.privacy.PrivacyDialogs;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results in arrival order, each entry "success" or "error".
     */
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void consentStartsTheRouter() {
        // Consent is accepted before initOnce, so the router and its modules start as they do
        // after the user agrees.
        PrivacyDialogs.acceptPrivacy();
        FrameworkFacade.INSTANCE.initOnce();
    }

    @Test
    public void modulesAndServicesComeFromTheTable() {
        DGModuleManager modules = DGModuleManager.getInstance();
        for (String name : new String[]{"bridge", "media", "jpush", "uikit", "pay"}) {
            assertTrue(name, modules.isRegistered(name));
        }
        assertFalse(modules.isRegistered("bridge-x5"));
        // get returns a service or null, while requiredGet is used where an entry must exist.
        assertNotNull(DGServiceManager.get(BridgeEnvironment.class));
        assertNotNull(DGServiceManager.requiredGet(IDGConfigService.class));
        // No auth service is registered, so get gives null.
        assertNull(DGServiceManager.get(IDGAuthService.class));
    }

    @Test
    public void aPageOpensAfterTheHomePageAndAnUnknownOneFails() {
        DGRouter.with(app).url("https://m.example/news?id=7").forward(record());
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zendemex.module.bridge.view.BridgeHomePageActivity", home.getComponent().getClassName());
        // The home page is started first, and at this point the callback has not fired yet.
        assertTrue(outcome.isEmpty());

        // Advancing the clock by 1000 ms lets the delayed second start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zendemex.module.bridge.view.BridgeContainerActivity", page.getComponent().getClassName());
        assertEquals("https://m.example/news?id=7", page.getStringExtra("open_url"));
        assertEquals("fragment_def_web_view", page.getStringExtra("target_fragment"));
        // The page was started from the Application rather than an activity, so it carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("success"), outcome);

        outcome.clear();
        // with_home_page false turns off the home step, and a path the bridge host does not have
        // ends in onError.
        DGRouter.with(app).host("bridge").path("no_such_page").putBoolean("with_home_page", false).forward(record());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error"), outcome);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each callback appends its outcome to outcome, so tests can assert both order and count.
     */
    private CallbackAdapter record() {
        return new CallbackAdapter() {
            @Override
            public void onSuccess(RouterResult result) {
                outcome.add("success");
            }

            @Override
            public void onError(RouterErrorResult errorResult) {
                outcome.add("error");
            }
        };
    }
}
