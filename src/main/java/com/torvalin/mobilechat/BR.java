/*
 * Integer ids for data-binding variable names; DataBinderMapperImpl maps the same ids back to
 * these names.
 */
package com.torvalin.mobilechat;

@SuppressWarnings("all")
public class BR {
  public static final int _all = 0;

  public static final int checkItem = 1;

  public static final int documentationInfo = 2;

  public static final int handler = 3;

  public static final int info = 4;
}
