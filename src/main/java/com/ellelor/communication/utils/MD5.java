/*
 * Hashes text with MD5 and renders the digest as lower-case hex, joining MessageDigest to
 * ByteBufferUtil's hex conversion.
 */
package com.ellelor.communication.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return ByteBufferUtil.Bytes2HexString(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
