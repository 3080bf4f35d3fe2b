package com.zendemex.app;

import android.app.Application;
import android.content.Context;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.DGComponent;
import com.zendemex.library.router.DGRouterConfig;

import app.lifecycle.AppComponents;
import app.storage.StorageConfig;
import app.storage.StorageManager;
import app.base.module.resource.debug.DebugChecker;
import f.b.a.d.s;
import f.b.a.d.v;

/**
 * 应用主工程Application
 *
 */
public class DGAppApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Only registers the router setup as a callback; the facade decides when it runs, so
        // nothing router-related is done here.
        FrameworkFacade.INSTANCE.setInitializer(this::initRouter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The facade and storage are initialized only when v.e() is false; when it is true, both
        // are skipped.
        if (!v.e()) {
            FrameworkFacade.INSTANCE.initialize(this, new AppComponents.Builder().build());

            StorageManager.INSTANCE.initialize(this, new StorageConfig.Builder(DGAppApplication.this).build());
        }

        if (DebugChecker.isEnabled()) {
            // Runs only when the debug check is enabled, after the optional initialization above.
            FrameworkFacade.INSTANCE.initOnce();
        }
    }

    private void initRouter(final Context context) {
        // Module change notifications are delayed by 3000 ms, and the default scheme comes from
        // the value s.a returns for "FWZ_APP_SCHEME".
        DGComponent.init(
                false,
                DGRouterConfig.with(DGAppApplication.this)
                        .optimizeInit(true)
                        .autoRegisterModule(true)
                        .notifyModuleChangedDelayTime(3000L)
                        .defaultScheme(s.a("FWZ_APP_SCHEME"))
                        .build()
        );
    }
}
