/*
 * Holds the display settings for one bridge page: its page info bean, left and right navigation
 * menu items, and the name of the last JS method that set them. applyToPage hands the whole object
 * to a PageConfigHolder through refresh. The object is Parcelable, and the Parcel constructor
 * reads fields in the order writeToParcel writes them.
 */
package app.bridge.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendemex.library.uikit.DGNavigationBar;
import com.zendemex.module.model.bridge.BridgePageInfoBean;

import java.util.List;

public class PageConfig implements Parcelable {
    /**
     * 页面基本信息
     */
    public BridgePageInfoBean pageInfoBean;
    /**
     * 导航栏左边的MenuItem集合
     */
    public List<DGNavigationBar.MenuItem> leftMenuItems;
    /**
     * 导航栏右边的MenuItem集合
     */
    public List<DGNavigationBar.MenuItem> rightMenuItems;
    /**
     * 最后一次设置PageConf的JS方法名
     */
    public String lastJsMethodName;

    /**
     * 默认构造方法
     */
    public PageConfig() {
        // Delegates with a fresh empty bean, so a default config starts with bean defaults and
        // null menu lists.
        this(new BridgePageInfoBean());
    }

    /**
     * 根据PageInfoBean初始化
     *
     * @param bridgePageInfoBean PageInfoBean
     */
    public PageConfig(BridgePageInfoBean bridgePageInfoBean) {
        this.pageInfoBean = bridgePageInfoBean == null ? new BridgePageInfoBean() : bridgePageInfoBean;
    }

    public BridgePageInfoBean getPageInfoBean() {
        return this.pageInfoBean;
    }

    public List<DGNavigationBar.MenuItem> getLeftMenuItems() {
        return this.leftMenuItems;
    }

    public List<DGNavigationBar.MenuItem> getRightMenuItems() {
        return this.rightMenuItems;
    }

    /**
     * 将Model的值应用到PageConfigHolder
     *
     * @param holder PageConfigHolder
     */
    public void applyToPage(PageConfigHolder holder) {
        // A null holder is ignored; otherwise the holder receives this object and reads what it
        // needs from it.
        if (holder != null) {
            holder.refresh(this);
        }
    }

    public void setLeftMenuItems(List<DGNavigationBar.MenuItem> leftMenuItems) {
        this.leftMenuItems = leftMenuItems;
    }

    public void setRightMenuItems(List<DGNavigationBar.MenuItem> rightMenuItems) {
        this.rightMenuItems = rightMenuItems;
    }

    @Override
    public String toString() {
        return "BridgePageConfig{" +
                "bridgePageInfoBean=" + pageInfoBean +
                ", leftMenuItemList=" + leftMenuItems +
                ", rightMenuItemList=" + rightMenuItems +
                ", lastJSMethodName='" + lastJsMethodName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order bean, left items, right items, JS name must match the reads in the Parcel
        // constructor, or fields are read into the wrong slots.
        dest.writeParcelable(this.pageInfoBean, flags);
        // A null list is written as a -1 marker, which createTypedArrayList reads back as null, so
        // null menu lists survive the round trip.
        dest.writeTypedList(this.leftMenuItems);
        dest.writeTypedList(this.rightMenuItems);
        dest.writeString(this.lastJsMethodName);
    }

    public PageConfig(Parcel in) {
        // The bean's own class loader is passed so its class can be found while unparcelling.
        this.pageInfoBean = in.readParcelable(BridgePageInfoBean.class.getClassLoader());
        this.leftMenuItems = in.createTypedArrayList(DGNavigationBar.MenuItem.CREATOR);
        this.rightMenuItems = in.createTypedArrayList(DGNavigationBar.MenuItem.CREATOR);
        this.lastJsMethodName = in.readString();
    }

    /**
     * Android uses this Creator to rebuild PageConfig objects from a Parcel.
     */
    public static final Parcelable.Creator<PageConfig> CREATOR = new Parcelable.Creator<PageConfig>() {
        @Override
        public PageConfig createFromParcel(Parcel source) {
            return new PageConfig(source);
        }

        @Override
        public PageConfig[] newArray(int size) {
            return new PageConfig[size];
        }
    };
}
