package com.belrazo.isdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC digests, Base64-encoded, keyed by the salt; null when the digest can't be made.
 */
public class CryptoUtil {
    public static String hmac_sha1_base64(String salt, String identifier) {
        return hmac_base64("HmacSHA1", salt, identifier);
    }

    public static String hmac_sha256_base64(String salt, String identifier) {
        return hmac_base64("HmacSHA256", salt, identifier);
    }

    private static String hmac_base64(String algorithm, String salt, String identifier) {
        if (TextUtils.isEmpty(salt) || identifier == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] digest = mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("CryptoUtil", "hmac " + algorithm + " failed: " + e);
            return null;
        }
    }
}
