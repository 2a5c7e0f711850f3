/*
 * Holds one RSA private key taken from a PKCS#12 keystore and uses it to sign strings and to
 * decrypt Base64 ciphertext. create loads the keystore with the password, which also unlocks the
 * key entry, and keeps the first key entry that yields a PrivateKey. sign and decrypt then use
 * that key. The key size passed to create sets the decrypt block length and is not read from the
 * key.
 */
package com.garralia.vue.core.util.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A partner credential: the RSA private key of a PKCS#12 keystore. It signs requestor ids
 * (SHA256withRSA, Base64 on one line) and decrypts Base64 data encrypted for it (RSA PKCS#1, in
 * blocks of the key size).
 */
public class CredentialCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final PrivateKey privateKey;
    private final int keySizeBits;

    private CredentialCipher(PrivateKey privateKey, int keySizeBits) {
        this.privateKey = privateKey;
        this.keySizeBits = keySizeBits;
    }

    /**
     * Reads the first private key of the keystore, opened and unlocked with the password.
     */
    public static CredentialCipher create(char[] password, InputStream pkcs12, int keySizeBits)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // Exceptions are mapped to the declared ones: certificate and keystore failures become
        // IOException, and other security failures, such as a key the password can't recover,
        // become InvalidKeyException.
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(pkcs12, password);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    Key key = keyStore.getKey(alias, password);
                    if (key instanceof PrivateKey) {
                        return new CredentialCipher((PrivateKey) key, keySizeBits);
                    }
                }
            }
            throw new InvalidKeyException("No private key in the keystore");
        } catch (CertificateException | KeyStoreException e) {
            throw new IOException(e);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    public String sign(String data) throws SignatureException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(data.getBytes(UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new SignatureException(e);
        }
    }

    public String decrypt(String encrypted)
            throws NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The ciphertext is split into blocks of keySizeBits / 8 bytes, each decrypted on its own,
        // and the plaintexts are joined: with 2048 bits a 512-byte input is two 256-byte blocks,
        // and an empty input gives an empty string.
        int blockSize = keySizeBits / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // doFinal resets the cipher after each block, so the one instance decrypts them all.
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(block, 0, block.length);
        }
        return new String(out.toByteArray(), UTF_8);
    }
}
