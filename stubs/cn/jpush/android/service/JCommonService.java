// Stand-in for the JPush SDK (not on Maven Central): the push SDK's common background service; here it does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push connection's service; the stand-in keeps no connection. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
