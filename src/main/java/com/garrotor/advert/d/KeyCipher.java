package com.garrotor.advert.d;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the keys and values of the preference stores. The same text always gives the same cipher text,
 * so encrypted keys can be looked up.
 */
class KeyCipher {
    private SecretKeySpec key;

    KeyCipher() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.garrotor.advert.d".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (Exception e) {
            key = null;
        }
    }

    String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
