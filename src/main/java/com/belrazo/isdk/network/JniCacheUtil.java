package com.belrazo.isdk.network;

import com.belrazo.isdk.util.CryptoUtil;

/**
 * This is class to provide utilities for network module.
 *
 */

public class JniCacheUtil {

    /**
     * Delegates to CryptoUtil; the salt is used as the HMAC key over the identifier and the digest
     * is returned Base64-encoded.
     */
    public static String hmac_sha1_base64(String salt, String identifier) {
        return CryptoUtil.hmac_sha1_base64(salt, identifier);
    }

    public static String hmac_sha256_base64(String salt, String identifier) {
        return CryptoUtil.hmac_sha256_base64(salt, identifier);
    }
}
