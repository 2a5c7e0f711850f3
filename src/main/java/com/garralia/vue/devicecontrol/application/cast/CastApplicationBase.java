package com.garralia.vue.devicecontrol.application.cast;

/**
 * Marks an application that is not a cast receiver application but is shown as one.
 */
public interface CastApplicationBase extends CastApplication {
}
