package com.selnolix.safe.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /** The MD5 digest of the text's UTF-8 bytes as upper-case hex. */
    public static String encryptMD5ToString(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The doorbell-cloud account name of the app user with that id: the lower-case MD5 of the id. */
    public static String getCatEyeAccountCode(String userId) {
        return encryptMD5ToString(String.valueOf(userId)).toLowerCase();
    }
}
