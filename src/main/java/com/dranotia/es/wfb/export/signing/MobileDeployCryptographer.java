package com.dranotia.es.wfb.export.signing;

import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.DecoderException;

/**
 * Each script is encrypted with a fresh AES key. That key is then encrypted with the RSA public
 * key from the bundled certificate resource, and decryption reverses both steps.
 */
public class MobileDeployCryptographer
{
	private static byte[] iv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	private static final String SECRET_STRING = "SECRET_PLACEHOLDER";
	private static final String IV_STRING = "IV_PLACEHOLDER";
	
	
	/**
	 * Encrypt mobile script.
	 *
	 * @param scriptFileBytes the script file bytes
	 * @return the mobile deploy cryptography package
	 * @throws GeneralSecurityException the general security exception
	 * @throws DecoderException the decoder exception
	 * @throws FileNotFoundException if the certificate file cannot be found
	 */
	public static MobileDeployCryptographyPackage encryptMobileScript(byte[] scriptFileBytes) throws GeneralSecurityException, DecoderException, FileNotFoundException
	{
		//Generate 128 bit random string in hex
		String keyString = CryptographyUtils.generateRandomHexKeyString(32);
		
		// The AES key is the ASCII bytes of a 32-character hex string: 32 hex digits give 16
		// bytes, which is 128 bits. Decryption feeds the RSA-decrypted bytes to the same hex
		// parser, so both sides must keep this encoding.
		byte[] scriptFileEncryptedBytes = CryptographyUtils.encryptData_AES_CBC_PKCS5Padding(CryptographyUtils.createAESKeyFromHexBytes(keyString.getBytes()), getIvParameterSpec(), scriptFileBytes);
		
		Key publicKey = CryptographyUtils.getX509PublicKeyFromStream(getCertFileInputStream());
		// RSA encrypts the 32 hex characters themselves, not the 16 raw key bytes.
		byte[] keyEncryptBytes = CryptographyUtils.encryptData_RSA_ECB_PKCS1Padding(publicKey, keyString.getBytes());
		
		return new MobileDeployCryptographyPackage(scriptFileEncryptedBytes, keyEncryptBytes);
	}

	/**
	 * Decrypt mobile script.
	 *
	 * @param mobilePackage the mobile package
	 * @return the byte[]
	 * @throws GeneralSecurityException the general security exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws DecoderException the decoder exception
	 */
	public static byte[] decryptMobileScript(MobileDeployCryptographyPackage mobilePackage) throws GeneralSecurityException, IOException, DecoderException
	{

		Key privateKey = CryptographyUtils.getPKCS12PrivateKeyFromStream(getCertFileInputStream(), "KEYSTORE_PASSWORD_PLACEHOLDER");
		byte[] keyDecrypBytes = CryptographyUtils.decryptData_RSA_ECB_PKCS1Padding(privateKey, mobilePackage.getKeyBytes());
		return CryptographyUtils.decryptData_AES_CBC_PKCS5Padding(CryptographyUtils.createAESKeyFromHexBytes(keyDecrypBytes), getIvParameterSpec(), mobilePackage.getScriptFileBytes());
	}
	



	
	private static InputStream getCertFileInputStream() throws FileNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		SpecFileFinder specFileFinder = new SpecFileFinder("crt");
		
		// Uses the first "crt" spec file found under "webkit". If none is found, get(0) fails.
		String keyFile = specFileFinder.getSpecFiles(MobileDeployCryptographer.class, "webkit").get(0);

		// getResourceAsStream returns null when the resource is not on the classpath.
		return MobileDeployCryptographer.class.getClassLoader().getResourceAsStream(keyFile);
	}
	
	/**
	 * Encryption and decryption both take the IV from this one array, so they must keep using the
	 * same one.
	 */
	private static IvParameterSpec getIvParameterSpec()
	{
		return new IvParameterSpec(iv);
	}
	
}
