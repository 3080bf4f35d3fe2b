package com.zendemex.app;

import android.app.Application;
import android.content.Context;

import com.zendemex.library.base.FrameworkFacade;
import com.zendemex.library.router.DGComponent;
import com.zendemex.library.router.DGRouterConfig;

import app.channel.ChannelManager;
import app.device.CrashReporter;
import app.lifecycle.AppComponents;
import app.stat.StatConfig;
import app.stat.StatManager;
import app.storage.StorageConfig;
import app.storage.StorageManager;
import app.base.module.resource.debug.DebugChecker;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.zendemex.library.uikit.DGUIKit;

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

        // The facade and storage are initialized in the main process only.
        if (ProcessUtils.isMainProcess()) {
            FrameworkFacade.INSTANCE.initialize(this, new AppComponents.Builder().build());

            StorageManager.INSTANCE.initialize(this, new StorageConfig.Builder(DGAppApplication.this).build());

            // The UI kit serves the privacy dialog and pages, which show before the modules start.
            DGUIKit.getInstance().initialize(this);
        }

        if (DebugChecker.isEnabled()) {
            // Runs only when the debug check is enabled, after the optional initialization above.
            FrameworkFacade.INSTANCE.initOnce();
        }
    }

    private void initRouter(final Context context) {
        // The channel (request headers, stats) and crash reports (channel and device id) start
        // with the components, once consent is given.
        ChannelManager.INSTANCE.initChannel(null);
        CrashReporter.initCrashReport(context);
        // Module change notifications are delayed by 3000 ms, and the default scheme comes from
        // the manifest meta-data "FWZ_APP_SCHEME".
        DGComponent.init(
                false,
                DGRouterConfig.with(DGAppApplication.this)
                        .optimizeInit(true)
                        .autoRegisterModule(true)
                        .notifyModuleChangedDelayTime(3000L)
                        .defaultScheme(MetaDataUtils.getMetaDataInApp("FWZ_APP_SCHEME"))
                        .build()
        );

        // Stats start with the components, once the user has consented: events, usage sessions and
        // crash flush (the stats dispatcher starts the session tracker).
        StatManager.getInstance().init(context, new StatConfig.StatConfigBuilder(context).withLogEnabled(true).build());
    }
}
