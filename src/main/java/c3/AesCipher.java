/*
 * Encrypts text to URL-safe Base64 and back; both directions build their Cipher through one
 * helper, so the settings always match.
 */
package c3;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the 16-byte key as its own IV; the cipher text travels in deep links
 * as URL-safe Base64.
 */
public class AesCipher {

    public static String encrypt(String value, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().encodeToString(data);
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException, for example from a bad key length, is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike encrypt, this lets GeneralSecurityException through; malformed Base64 throws
     * IllegalArgumentException instead.
     */
    public static String decrypt(String data, String key) throws GeneralSecurityException {
        byte[] value = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getUrlDecoder().decode(data));
        return new String(value, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key text's UTF-8 bytes serve as both key and IV, and an IV must be 16 bytes, so a
        // key of any other encoded length throws here.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
