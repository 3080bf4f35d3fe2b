/*
 * Holds the process-wide application context and UI configuration that the toast and other kit
 * classes read. The single instance is created when SingleHolder is first loaded, on the first
 * getInstance call. One of the initialize overloads must run before getImageEngine or
 * getPageThemeId, which dereference the config and throw NullPointerException while it is null.
 */
package com.zendemex.library.uikit;

import android.content.Context;

import com.zendemex.library.uikit.base.IDGImageEngine;

public final class DGUIKit {
    private Context application;
    private UikitConfig mUikitConfig;

    private DGUIKit() {

    }

    public static class SingleHolder {
        private static final DGUIKit INSTANCE = new DGUIKit();

        private SingleHolder() {
        }
    }

    public static DGUIKit getInstance() {
        return SingleHolder.INSTANCE;
    }

    public Context getContext() {
        return application;
    }

    public IDGImageEngine getImageEngine() {
        return mUikitConfig.mDGImageEngine;
    }

    public int getPageThemeId() {
        return mUikitConfig.pageThemeId;
    }

    public DGUIKit initialize(Context application) {
        this.application = application;
        mUikitConfig = new UikitConfig.Builder().build();
        return this;
    }

    public DGUIKit initialize(Context application, UikitConfig uikitConfig) {
        this.mUikitConfig = uikitConfig;
        this.application = application;
        return this;
    }
}
