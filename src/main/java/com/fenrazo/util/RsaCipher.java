package com.fenrazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.fenrazo.common.GlobalApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密
 * <p>
 * The client's key pair (RSA 1024) is made on first use and kept in the preferences "rsa_key"
 * under "clientPubKey" and "clientPriKey" (Base64 of the X.509 and PKCS#8 encodings). The
 * server's public key is what the key upload (/u/user/syncPubKey) answered with, stored there
 * under "serverPubKey".
 */
public class RsaCipher {

    private static final String PREFS_NAME = "rsa_key";
    private static final String CLIENT_PUBLIC_KEY = "clientPubKey";
    private static final String CLIENT_PRIVATE_KEY = "clientPriKey";
    private static final String SERVER_PUBLIC_KEY = "serverPubKey";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * The client's public key, X.509 encoded, Base64 without line breaks. Makes and stores the
     * key pair the first time.
     */
    public static synchronized String getLocalPublicKeyBase64() throws IOException, CertificateException,
            NoSuchAlgorithmException, UnrecoverableEntryException, InvalidAlgorithmParameterException,
            NoSuchProviderException, KeyStoreException {
        SharedPreferences prefs = preferences();
        String publicKey = prefs.getString(CLIENT_PUBLIC_KEY, "");
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(prefs.getString(CLIENT_PRIVATE_KEY, ""))) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keyPair = generator.generateKeyPair();
            publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            String privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
            prefs.edit()
                    .putString(CLIENT_PUBLIC_KEY, publicKey)
                    .putString(CLIENT_PRIVATE_KEY, privateKey)
                    .commit();
        }
        return publicKey;
    }

    /**
     * Encrypts the UTF-8 bytes of plain with the server's public key (RSA/ECB/PKCS1Padding) and
     * returns them in Base64 without line breaks. Throws IllegalStateException while no server
     * key is stored.
     */
    public static String encryptWithServerKey(String plain) throws GeneralSecurityException {
        String serverKey = preferences().getString(SERVER_PUBLIC_KEY, "");
        if (TextUtils.isEmpty(serverKey)) {
            throw new IllegalStateException("服务器公钥尚未同步");
        }
        byte[] encoded = Base64.decode(serverKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static SharedPreferences preferences() {
        return GlobalApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
