/*
 * Sets up the secure password field and checks what was typed into it.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.text.InputType;

import com.sa.isecurity.plugin.SAEditText;

/**
 * 密码输入控件的设置与校验
 */
public class SecureInputHelper {

    /**
     * 设为密码输入、禁止长按复制，返回同一控件
     */
    public static SAEditText secure(SAEditText input) {
        if (input != null) {
            // Digits only, shown masked; with long clicks off, the copy and paste menu can't be
            // opened. A null input is passed back unchanged.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setLongClickable(false);
        }
        return input;
    }

    /**
     * 同 secure
     */
    public static SAEditText init(SAEditText input) {
        return secure(input);
    }

    /**
     * 控件校验通过（verify 不返回负的错误码）时为 true
     */
    public static boolean isValid(SAEditText input, Context context) {
        // A null input counts as invalid.
        return input != null && input.verify() >= 0;
    }
}
