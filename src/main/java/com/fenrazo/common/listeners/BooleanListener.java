/*
 * Callback carrying the new checked state of a toggle.
 */
package com.fenrazo.common.listeners;

public interface BooleanListener {

    void onToggle(boolean isChecked);

}
