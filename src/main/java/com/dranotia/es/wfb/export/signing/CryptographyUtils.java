package com.dranotia.es.wfb.export.signing;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Static key and cipher helpers for the mobile package cryptography.
 */
public class CryptographyUtils
{
	private CryptographyUtils()
	{
	}

	/**
	 * Generate a random key written as lower case hex.
	 *
	 * @param hexChars the (even) number of hex characters, two for each byte of key
	 * @return the hex string
	 */
	public static String generateRandomHexKeyString(int hexChars)
	{
		// Integer division drops an odd last character, so 33 gives 16 bytes and a 32 character
		// string.
		byte[] bytes = new byte[hexChars / 2];
		new SecureRandom().nextBytes(bytes);
		// Each byte becomes two lower case hex characters, so 16 random bytes give 32 characters.
		return new String(Hex.encodeHex(bytes));
	}

	/**
	 * Create an AES key from its hex text, given as ASCII bytes.
	 */
	public static Key createAESKeyFromHexBytes(byte[] hexBytes) throws DecoderException
	{
		// The bytes are read in the platform default charset. decodeHex throws DecoderException on
		// an odd length or a non-hex character. An AES key needs 16, 24 or 32 bytes, but the
		// length is only checked when a cipher is initialised.
		return new SecretKeySpec(Hex.decodeHex(new String(hexBytes).toCharArray()), "AES");
	}

	public static byte[] encryptData_AES_CBC_PKCS5Padding(Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException
	{
		// PKCS5 padding rounds the output up to whole 16 byte blocks, so 20 bytes give 32.
		// Decryption needs the same key and IV.
		return crypt("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv, data);
	}

	public static byte[] decryptData_AES_CBC_PKCS5Padding(Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException
	{
		return crypt("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv, data);
	}

	public static byte[] encryptData_RSA_ECB_PKCS1Padding(Key publicKey, byte[] data) throws GeneralSecurityException
	{
		// PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example 245
		// bytes with a 2048 bit key.
		return crypt("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, publicKey, null, data);
	}

	public static byte[] decryptData_RSA_ECB_PKCS1Padding(Key privateKey, byte[] data) throws GeneralSecurityException
	{
		return crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, privateKey, null, data);
	}

	/**
	 * Read the public key of an X.509 certificate.
	 */
	public static Key getX509PublicKeyFromStream(InputStream in) throws GeneralSecurityException
	{
		return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
	}

	/**
	 * Read the private key of the first key entry in a PKCS#12 key store.
	 *
	 * @return the key, or null if the store holds no key entry
	 */
	public static Key getPKCS12PrivateKeyFromStream(InputStream in, String password) throws GeneralSecurityException, IOException
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The same password opens the store and, below, the key itself.
		keyStore.load(in, password.toCharArray());

		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements())
		{
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias))
			{
				// Only the first key entry in alias order is returned. Any other key entries are
				// ignored.
				return keyStore.getKey(alias, password.toCharArray());
			}
		}
		return null;
	}

	private static byte[] crypt(String transformation, int mode, Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(transformation);
		// The RSA helpers pass a null IV, since ECB takes no parameters.
		if (iv == null)
		{
			cipher.init(mode, key);
		}
		else
		{
			cipher.init(mode, key, iv);
		}
		// A new Cipher is made on every call, so no cipher state is shared between calls or
		// threads.
		return cipher.doFinal(data);
	}
}
