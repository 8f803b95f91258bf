/*
 * A single callback for when a shown activity has finished; RocketActivity calls it after its
 * flight.
 */
package com.obdavik.tech.general.utils;

public interface OnActivityFinishListener {
    void finishActivity();
}
