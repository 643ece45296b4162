/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes the ciphertext
 * around as Base64 text. encrypt and decrypt build the same key through buildKey and the same IV
 * from fields of start(). Text from one therefore round-trips through the other only while those
 * helper methods keep returning the same values. Both methods catch every exception, print its
 * stack trace and return null, so callers must handle a null result on bad input or a bad key.
 */
package com.lorvevik.hidewhats;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    
    public static String encrypt(String plainText) {
        String encryptedString = null;
        try {
            // The key string's UTF-8 bytes become the AES key, so its byte length must be 16, 24
            // or 32. Any other length makes init throw, and the method then returns null.
            String secretKey = buildKey();
            // TextUtils.split treats "~" as a pattern, so none of the part strings may contain
            // "~", or the fields would shift and the IV would change.
            String[] arr = TextUtils.split(start(), "~");
            // Only fields 0, 1, 3 and 5 of start() go into the IV, and these are the four part
            // strings. Their 3, 4, 4 and 5 characters add up to the 16 bytes that CBC needs for an
            // AES IV.
            String iv = arr[0] + arr[1] + arr[3] + arr[5];
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
            
            SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
            
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // getBytes() here and new String(...) in decrypt both use the platform default
            // charset, while the key and IV are fixed to UTF-8.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            System.out.println("encrypted string: " +
                    Base64.encodeToString(encrypted, Base64.DEFAULT));
            encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }
    
    public static int getFirstCode() {
        return 33;
    }
    
    public static String getBrace() {
        return "{";
    }
    
    /**
     * Reverses encrypt: it Base64-decodes the input, then decrypts it with the identical key and
     * IV. A wrong key, corrupted text or bad padding throws inside the try, and the method returns
     * null.
     */
    public static String decrypt(String code) {
        String decryptedString = null;
        try {
            String secretKey = buildKey();
            String[] arr = TextUtils.split(start(), "~");
            // Must stay identical to the IV built in encrypt, or decryption fails on padding or
            // yields garbage.
            String iv = arr[0] + arr[1] + arr[3] + arr[5];
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes("UTF-8"));
            
            SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
            
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted = cipher.doFinal(Base64.decode(code, Base64.DEFAULT));
            decryptedString = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedString;
    }
    
    public static int getSecondCode() {
        return 88;
    }
    
    public static String getSeedText() {
        return "-123";
    }
    
    public static String getPartOne() {
        return "Ran";
    }
    
    public static String getPartTwo() {
        return "domI";
    }
    
    public static String getPartThree() {
        return "nitV";
    }
    
    public static String getPartFour() {
        return "ector";
    }
    
    /**
     * Builds a short piece string and returns it twice over, so the key is always double the piece
     * string's length.
     */
    public static String buildKey() {
        String par1 = getSeedText().substring(0);
        char zero = par1.charAt(0);
        // Takes characters 1 to 3 of the seed text and parses them as an int. A seed shorter than
        // four characters, or with non-digits there, throws; encrypt and decrypt catch that and
        // return null.
        char thre = (char) Integer.parseInt(getSeedText().substring(1, 4));
        char eigh = (char) getSecondCode();
        char two = (char) getFirstCode();
        
        String par2 = getBrace();
        char braceI = par2.charAt(0);
        
        // The first three pieces are added as single characters, while the last two are added as
        // decimal character codes, so each of those adds several digits.
        String finalKey =
                Character.toString(two) + Character.toString(eigh) +
                        Character.toString(thre) + Integer.toString(braceI) +
                        Integer.toString(zero);
        
        return finalKey + finalKey;
    }
    
    /**
     * Returns six "~"-separated fields. The first, second, fourth and sixth are the four part
     * strings, the third is the decimal character codes of all four parts run together, and the
     * fifth is suun written as a number. encrypt and decrypt read only fields 0, 1, 3 and 5, so
     * reordering this string changes the IV.
     */
    public static String start() {
        String one = getPartOne();
        String mon = getPartOne();
        String monPart = "";
        // Appends each character's decimal code with no separator, e.g. 'A' adds "65".
        for (int i = 0; i < one.length(); i++) {
            String t = Integer.toString((int) one.charAt(i));
            monPart = monPart + t;
        }
        String two = getPartTwo();
        String tues = getPartTwo();
        for (int i = 0; i < two.length(); i++) {
            String r = Integer.toString((int) two.charAt(i));
            monPart = monPart + r;
        }
        String thr = getPartThree();
        String thurs = getPartThree();
        for (int i = 0; i < thr.length(); i++) {
            String h = Integer.toString((int) thr.charAt(i));
            monPart = monPart + h;
        }
        String four = getPartFour();
        String fr = getPartFour();
        for (int i = 0; i < four.length(); i++) {
            String j = Integer.toString((int) four.charAt(i));
            monPart = monPart + j;
        }
        int counter = 0;
        int suun = 0;
        while (counter > monPart.length()) {
            char z = monPart.charAt(0);
            suun = z + z;
        }
        
        String full = mon + "~" + tues + "~" + monPart + "~" + thurs + "~" + Integer.toString(suun) + "~" + fr;
        return full;
    }
}
