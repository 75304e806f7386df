/*
 * Encrypts and decrypts UTF-8 text with DES under a key fixed at construction, carrying ciphertext
 * as a lowercase hex string. encrypt and decrypt reverse each other for the same key. Each call
 * builds its own Cipher from the shared key, so calls keep no state between them.
 */
package com.soltetor.core.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * <p>
 * DES加解密，密钥取key的UTF-8字节(不足8字节补0，多于8字节截断)，密文为十六进制字符串
 * </p>
 */
public class DesUtils {

    private final SecretKeySpec key;

    public DesUtils(String key) {
        // Arrays.copyOf pads with zero bytes or cuts to exactly 8 bytes. A character outside ASCII
        // takes several UTF-8 bytes, so four Chinese characters (12 bytes) keep only the first
        // eight.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
    }

    /**
     * <p>
     * 加密
     * </p>
     *
     * @param str 明文
     * @return 十六进制密文
     */
    public String encrypt(String str) throws GeneralSecurityException {
        // The bare "DES" name leaves mode and padding to the provider's default, which decrypt
        // must use as well.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Hex.encodeHexString(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * <p>
     * 解密
     * </p>
     *
     * @param str 十六进制密文
     * @return 明文
     */
    public String decrypt(String str) throws GeneralSecurityException, DecoderException {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Hex.decodeHex throws DecoderException on an odd length or a non-hex character, before
        // any decryption is tried.
        return new String(cipher.doFinal(Hex.decodeHex(str.toCharArray())), StandardCharsets.UTF_8);
    }
}
