/*
 * Callback pair marking when an action starts and stops.
 */
package com.fenrazo.common.listeners;

public interface SimpleActionListener {

    void onStart();

    void onStop();
}
