/*
 * Lifecycle states that the equalizer drawing loop moves between.
 */
package com.dortavan.intelliring.ui;

public enum DrawState {
  PAUSED, RUNNING, EXITING;
}
