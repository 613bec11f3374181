/*
 * Builds an RSA public key from the XML modulus and exponent text and checks SHA1withRSA
 * signatures against it. Any failure is logged through ValidateLogWriter and comes back as null or
 * false instead of an exception, and a null key makes verifySign return false.
 */
package cn.renleno.www.validate;

import android.util.Base64;

import cn.renleno.www.validate.util.ValidateLogWriter;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RSA helpers for the licence check: the public key comes as the XML form
 * {@code <RSAKeyValue><Modulus>..</Modulus><Exponent>..</Exponent></RSAKeyValue>} (base64 values).
 */
class RsaHelper {
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    static PublicKey decodePublicKeyFromXml(String xml) {
        try {
            // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a first byte
            // of 0x80 or above doesn't make the modulus negative.
            BigInteger modulus = new BigInteger(1, Base64.decode(xmlValue(xml, "Modulus"), Base64.DEFAULT));
            BigInteger exponent = new BigInteger(1, Base64.decode(xmlValue(xml, "Exponent"), Base64.DEFAULT));
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (Exception ex) {
            ValidateLogWriter.getLogWriter().log(ex);
            return null;
        }
    }

    static boolean verifySign(byte[] data, byte[] sign, PublicKey publicKey) {
        if (publicKey == null)
            return false;
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception ex) {
            ValidateLogWriter.getLogWriter().log(ex);
            return false;
        }
    }

    private static String xmlValue(String xml, String tag) {
        // The \s* on each side trims whitespace around the value, and only the first matching tag
        // is used.
        Matcher matcher = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(xml);
        // decodePublicKeyFromXml catches this, logs it and returns null.
        if (!matcher.find())
            throw new IllegalArgumentException("no " + tag + " in public key");
        return matcher.group(1);
    }
}
