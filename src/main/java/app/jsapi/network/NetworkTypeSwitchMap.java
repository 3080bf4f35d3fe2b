/*
 * Builds a table, indexed by NetworkUtils.NetworkType ordinal, that gives each listed network type
 * a fixed case number for a switch on network type. Looking up by ordinal keeps the case numbers
 * independent of the order in which the enum declares its constants.
 */
package app.jsapi.network;

import com.blankj.utilcode.util.NetworkUtils;

public final class NetworkTypeSwitchMap {
    // Maps each network type to its case index in a switch over NetworkType
    public static final int[] $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType = new int[NetworkUtils.NetworkType.values().length];

    static {
        // Numbers run from ETHERNET = 1 to NO = 7. Any enum constant not assigned here keeps the
        // array default of 0, which matches no case number.
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_ETHERNET.ordinal()] = 1;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_WIFI.ordinal()] = 2;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_5G.ordinal()] = 3;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_4G.ordinal()] = 4;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_3G.ordinal()] = 5;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_2G.ordinal()] = 6;
        $SwitchMap$com$blankj$utilcode$util$NetworkUtils$NetworkType[NetworkUtils.NetworkType.NETWORK_NO.ordinal()] = 7;
    }
}
