/*
 * Holds the data binding id constants; only _all, with value 0, is defined.
 */
package com.zendemex.module.base;

public class BR {
  public static final int _all = 0;
}
