/*
 * Holds binding-variable ids for this module; only _all, valued 0, exists.
 */
package com.qualevo.login;

public class BR {
  public static final int _all = 0;
}
