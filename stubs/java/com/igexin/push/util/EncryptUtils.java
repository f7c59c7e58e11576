// Stand-in for the GeTui push SDK internals (not served by the registries): encrypts values before
// the SDK stores them (AES with a random IV and a key made for this process).
package com.igexin.push.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtils {
    private static SecretKey sKey;

    /** IV (16 bytes) followed by the AES/CBC ciphertext of data. */
    public static synchronized byte[] getBytesEncrypted(byte[] data) {
        try {
            if (sKey == null) {
                KeyGenerator g = KeyGenerator.getInstance("AES");
                g.init(128);
                sKey = g.generateKey();
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, sKey, new IvParameterSpec(iv));
            byte[] body = c.doFinal(data);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
