package com.torvalin.cvs_fragments;

/**
 * Variable ids of this module's layouts; they match the app's BR (0 is reserved for _all).
 */
@SuppressWarnings("all")
public class BR {
  public static final int _all = 0;

  public static final int checkItem = 1;

  public static final int documentationInfo = 2;

  public static final int handler = 3;
}
