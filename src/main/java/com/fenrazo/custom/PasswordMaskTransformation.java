/*
 * Masks password text by wrapping the source in a sequence whose length follows the source but
 * whose characters all read as the mask's first character.
 */
package com.fenrazo.custom;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class PasswordMaskTransformation extends PasswordTransformationMethod {
    String mask;

    public PasswordMaskTransformation(String _mask) {
        mask = _mask;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedSequence(source);
    }

    private class MaskedSequence implements CharSequence {
        private CharSequence text;

        public MaskedSequence(CharSequence source) {
            text = source;
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public char charAt(int i) {
            // Ignores i, so mask must hold at least one character; a mask of "•" turns "abc" into
            // "•••".
            return mask.charAt(0);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

    }
}
