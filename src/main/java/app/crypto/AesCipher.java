/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Both directions use
 * the same fixed initialization vector, so output from encrypt can be passed to decrypt with the
 * same key.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * AES解密
     */
    public static byte[] decrypt(byte[] data, String key) {
        // The key must be exactly 16 characters. A null key or any other length returns null
        // instead of throwing.
        if (key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = "y6e9ayl63bc02i8d".getBytes();
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AES加密
     */
    public static byte[] encrypt(byte[] data, String key) {
        if (key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = "y6e9ayl63bc02i8d".getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
