/*
 * Reads the launcher config bean from the config service and publishes it through configLiveData
 * only when the current time falls within its start and end dates and its countdown is at least 1.
 * Every other case, including a missing service or bean, publishes null, so observers always get a
 * value.
 */
package app.launcher

import androidx.lifecycle.MutableLiveData
import app.lifecycle.AppViewModel
import app.logging.Logger
import com.zendemex.library.router.impl.service.DGServiceManager
import com.zendemex.module.base.service.IDGConfigService
import com.zendemex.module.model.config.LauncherConfigBean

class LaunchConfigViewModel : AppViewModel() {

    val configLiveData = MutableLiveData<LauncherConfigBean?>()

    fun checkLauncherConfig() {
        DGServiceManager.get(IDGConfigService::class.java)?.getLauncherConfigBean()?.let {
            val now = System.currentTimeMillis()
            Logger.info("------>时间, 开始%s, 结束:%s", now - it.startDate, now - it.endDate)
            // Both bounds are inclusive and compared with the millisecond clock, so a bean whose
            // countdown is 0 stays hidden even inside its window; postValue lets this run off the
            // main thread.
            if (now in it.startDate..it.endDate && it.countdown >= 1) {
                Logger.info("---->展示启动页")
                configLiveData.postValue(it)
            } else {
                Logger.info("---->不在有效期内")
                configLiveData.postValue(null)
            }
        } ?: configLiveData.postValue(null)
    }
}
