package app.todolist.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static byte[] decrypt(String password, byte[] data) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        byte[] passwordBytes = md5(password);
        return createCipher(passwordBytes, Cipher.DECRYPT_MODE).doFinal(data);
    }

    public static byte[] encrypt(String password, byte[] data) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        byte[] passwordBytes = md5(password);
        return createCipher(passwordBytes, Cipher.ENCRYPT_MODE).doFinal(data);
    }

    public static byte[] md5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return digest.digest();
    }

    public static Cipher createCipher(byte[] passwordBytes, int mode) {
        Cipher cipher = null;

        try {
            IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(passwordBytes, "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKeySpec, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipher;
    }
}
