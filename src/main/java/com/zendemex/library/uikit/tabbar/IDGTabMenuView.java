/*
 * Contracts for a tab bar set up from a DGTabBarMenuBuilder, and for item views set up from item
 * data.
 */
package com.zendemex.library.uikit.tabbar;

public interface IDGTabMenuView {
    void initialize(DGTabBarMenuBuilder menuBuilder);

    interface ItemView {

        DGTabBarMenuItemData getItemData();
        void initialize(DGTabBarMenuItemData itemData);

        void setCheckable(boolean checkable);

        void setChecked(boolean checked);

        void setEnabled(boolean enabled);
    }
}
