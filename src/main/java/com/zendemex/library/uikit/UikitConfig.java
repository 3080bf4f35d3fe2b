/*
 * Immutable kit settings, the image engine and the page theme, copied from a Builder when build is
 * called. The Builder starts with a new DGImageEngine and the DGUIKitTheme style. Its setters
 * return nothing, so they cannot be chained, and changes made after build do not affect configs
 * already built.
 */
package com.zendemex.library.uikit;

import androidx.annotation.StyleRes;

import com.zendemex.library.uikit.base.DGImageEngine;
import com.zendemex.library.uikit.base.IDGImageEngine;

public class UikitConfig {

    public final IDGImageEngine mDGImageEngine;
    public final int pageThemeId;


    private UikitConfig(Builder builder) {
        mDGImageEngine = builder.mDGImageEngine;
        pageThemeId = builder.pageThemeId;

    }

    public static class Builder {
        private IDGImageEngine mDGImageEngine;
        private int pageThemeId = R.style.DGUIKitTheme;

        public Builder() {
            mDGImageEngine = new DGImageEngine();
        }

        public UikitConfig build() {
            return new UikitConfig(this);
        }

        public void setDGImageEngine(IDGImageEngine DGImageEngine) {
            mDGImageEngine = DGImageEngine;
        }

        public void setPageThemeId(@StyleRes int pageThemeId) {
            this.pageThemeId = pageThemeId;
        }
    }
}
