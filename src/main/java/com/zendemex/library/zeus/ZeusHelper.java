/*
 * Static bridge to native methods in the zeus-sign library, which loads once at class
 * initialization.
 */
package com.zendemex.library.zeus;

import android.content.Context;

public class ZeusHelper {

  public static native boolean zeus(Context application);

  /**
   * 获取签名
   */
  public static native String getSignature(Context application);

  static {
    System.loadLibrary("zeus-sign");
  }
}
