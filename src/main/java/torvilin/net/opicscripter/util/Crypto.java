package torvilin.net.opicscripter.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 비밀번호를 AES로 암호화하고 복호화하기 위한 클래스
 */

public class Crypto {

    static String mKey = "YOUR_AES_KEY_HERE";
    static String mIv;

    static Cipher mCipher;

    static SecretKeySpec mKeySpec;
    static IvParameterSpec mIvSpec;

    static String TRANSFORMATION = "AES/CBC/PKCS5PADDING";
    static String algorithm = "AES";

    /**
     * 데이터를 AES로 암호화하는 메소드
     * @param password 암호화할 데이터
     * @param iv iv 문자열(최대 16바이트, 공백일경우 자동생성)
     * @return 암호화에 성공하면 암호화된 데이터를 반환하고 실패하면 "" 반환
     */
    public static String encrypt(String password, String iv) {

        if(iv.equals("")) {
            // 16 characters of the random bytes' Base64 fill the 16-byte IV
            mIv = Base64.encodeToString(getRandomIv(), Base64.NO_WRAP).substring(0, 16);
        } else {
            mIv = iv;
        }

        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];

        byte[] keyText = mKey.getBytes();
        byte[] ivText = mIv.getBytes();

        System.arraycopy(keyText, 0, keyBytes, 0, keyText.length);
        System.arraycopy(ivText, 0, ivBytes, 0, ivText.length);

        mKeySpec = new SecretKeySpec(keyBytes, algorithm);
        mIvSpec = new IvParameterSpec(ivBytes);

        try {
            mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.ENCRYPT_MODE, mKeySpec, mIvSpec);

            byte[] cipherText = mCipher.doFinal(password.getBytes());

            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (Exception e){
            LOG.e("EmailPasswordCrypto", e);
        }

        return "";
    }

    /**
     * 데이터를 복호화하는 메소드
     * @param encryptedData 암호화된 데이터
     * @param iv iv 문자열(최대 16바이트)
     * @return 복호화에 성공하면 복호화된 데이터를 반환하고 실패하면 "" 반환
     */
    public static String decrypt(String encryptedData, String iv) {

        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];

        byte[] keyText = mKey.getBytes();
        byte[] ivText = iv.getBytes();

        System.arraycopy(keyText, 0, keyBytes, 0, keyText.length);
        System.arraycopy(ivText, 0, ivBytes, 0, ivText.length);

        mKeySpec = new SecretKeySpec(keyBytes, algorithm);
        mIvSpec = new IvParameterSpec(ivBytes);

        try {
            mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.DECRYPT_MODE, mKeySpec, mIvSpec);

            byte[] encrypted = mCipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));

            return new String(encrypted, StandardCharsets.UTF_8);
        } catch (Exception e){
            LOG.e("EmailPasswordCrypto", e);
        }

        return "";
    }

    /**
     * 임의의 값을 생성하는 메소드
     * @return 난수 바이트 배열
     */
    public static byte[] getRandomIv() {
        byte[] res = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(res);
        return res;
    }

}
