// Stand-in for the bank's secure-keyboard field SAEditText (com.sa.isecurity.plugin). The secure
// keyboard is a device: this is a plain EditText (the layouts make it a numberPassword field)
// whose answers come from the typed text.
//   verify():          0 valid, -1 empty, -2 shorter than MIN_LENGTH, -3 not all digits
//   getMeasureValue(): SHA-256 (hex) of the text, to compare two fields without the text
//   getPinValue(key):  the text encrypted with the given key: Base64 of a 16-byte random IV and
//                      AES/CBC/PKCS5Padding ciphertext, the AES key being the first 16 bytes of
//                      SHA-256(key, UTF-8); "" when the key is empty
package com.sa.isecurity.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SAEditText extends EditText {

    /** Shortest accepted input (a six-digit bank password). */
    private static final int MIN_LENGTH = 6;

    public SAEditText(Context context) {
        super(context);
    }

    public SAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String text() {
        return getText() == null ? "" : getText().toString();
    }

    public int verify() {
        String text = text();
        if (text.length() == 0) return -1;
        if (text.length() < MIN_LENGTH) return -2;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') return -3;
        }
        return 0;
    }

    public String getMeasureValue() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getPinValue(String key) {
        if (key == null || key.length() == 0) return "";
        try {
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text().getBytes("UTF-8"));
            byte[] packet = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, packet, 0, iv.length);
            System.arraycopy(encrypted, 0, packet, iv.length, encrypted.length);
            return Base64.encodeToString(packet, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
