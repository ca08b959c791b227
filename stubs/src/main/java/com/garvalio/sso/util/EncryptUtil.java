/*
 * Stand-in for the SSO client's com.garvalio.sso.util.EncryptUtil (not served): AES with a key made from
 * the shared secret, Base64 text. The CAC stand-in decrypts with aesDecrypt and the same secret.
 */
package com.garvalio.sso.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String aesEncrypt(String content, String key) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String aesDecrypt(String content, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content), key), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES失败", e);
        }
    }
}
