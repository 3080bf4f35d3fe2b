/*
 * Base for module lifecycle hooks. onCreate forwards to onMainProcessCreate only when running in
 * the main process, so subclasses override that method for their setup.
 */
package com.zendemex.module.base;

import android.app.Application;

import com.zendemex.library.router.application.IApplicationLifecycle;

import com.blankj.utilcode.util.ProcessUtils;

public abstract class BaseModuleProvider implements IApplicationLifecycle {
  public static final long INIT_DELAY_TIME = 5000L;

  @Override
  public void onCreate(Application application) {
    // only initialize in the main process
    if (ProcessUtils.isMainProcess()) {
      onMainProcessCreate(application);
    }
  }

  /**
   * Empty by default; it runs once for each onCreate call made in the main process.
   */
  public void onMainProcessCreate(Application application) {

  }

  @Override
  public void onDestroy() {

  }
}
