/*
 * Callbacks for a view's click, text submission, dismissal and reset.
 */
package com.fenrazo.common.listeners;

import android.view.View;

/**
 * 界面动作监听类接口
 */
public interface ViewActionListener {

    void onViewClick(View v);
    void onTextSubmit(CharSequence text);
    void onDismiss();
    void onReset();
}
