package com.garralia.vue.devicecontrol.device;

/**
 * Options of connectivity when trying to find connections
 */
public enum ConnectivityOption
{
  /**
   * Listed first, so it has ordinal 0.
   */
  NONE,
  WIFI,
  BLUETOOTH
}
