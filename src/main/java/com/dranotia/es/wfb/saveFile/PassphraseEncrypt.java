package com.dranotia.es.wfb.saveFile;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/** Used for encrypting a file from a passphrase <p>
 * The PassphraseEncrypt object provides two public methods: encryptData, and decrypt.
 * 
 * For encryptData, it returns a byte array which contains the following in particular order:
 * 1. byte indicating salt length
 * 2. saltbytes
 * 3. 2 bytes indicating length of wrapped keys
 * 4. length bytes as indicated in 3.
 * 5. remaining encrypted buffer
 *
 * It is decrypt's responsibility to make sense of this specific format, so item 3,4 if 
 * incorrectly specified, or item 1 if deliberately changed value to a short length will
 * cause errors.
 */
public class PassphraseEncrypt {
	/**
	 * Encryption and decryption both use this same transformation string, so they agree on the
	 * provider defaults.
	 */
	private final String SYMMETRIC_ALGORITHM = "AES";
	private final String PASSPHRASE_ALGORITHM = "PBEWithMD5AndDES";
	private byte[] _wrappedKey;
	private byte[] _salt;

	/** Create the symmetric encryption key. 
	 * @return The generated Java Key object.*/
	private Key generateSymmetricKey() 
	{
		Key symmetricKey=null;
		try{
			KeyGenerator keygen = KeyGenerator.getInstance(SYMMETRIC_ALGORITHM);
			symmetricKey =keygen.generateKey();

		}
		catch(Exception exception){

		}
		return symmetricKey;
	}

	/** Encrypt the symmetric key we generated earlier with our passphrase key.
	 * Stores the generated salt and wrapped key in _salt and _wrappedKey.
	 * @param passphrase - get passphrase to generate key to wrap symmetric key
	 * @return Integer code indicating success or failure. 0 = success, -1 = failure.
	 */
	private int wrapKey(String passphrase,Key symmetricKey)
	{	
		SecureRandom random = new SecureRandom();

		// A fresh 8-byte salt on every call, small enough for the one length byte. The count 20
		// must equal num in decrypt().
		_salt = new byte[8];
		random.nextBytes(_salt);
		int num = 20;
		PBEParameterSpec parameterSpec = new PBEParameterSpec(_salt,num);
		PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray());
		try{
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PASSPHRASE_ALGORITHM);
			SecretKey passphraseKey = keyFactory.generateSecret ( keySpec );
			Cipher c = Cipher.getInstance( PASSPHRASE_ALGORITHM );
			c.init( Cipher.WRAP_MODE, passphraseKey, parameterSpec);
			_wrappedKey = c.wrap(symmetricKey);		
			return 0;

		}
		catch(Exception e)
		{
			return -1;
		}		
	}

	/** Encrypt some data with a passphrase.
	 * @param data - The data to be encrypted.
	 * @param passphrase - The passphrase to generate the key to wrap symmetric key
	 * @return The encrypted data.
	 */
	public byte[] encryptData(byte[] data, String passphrase)
	{		
		// Must run first: wrapKey fills _salt and _wrappedKey, which the header below reads.
		Key symmetricKey = generateSymmetricKey();
		wrapKey(passphrase,symmetricKey);	
		byte[] encryptedData = null;
		Cipher c;
		/** AES encryption */
		try{
			c = Cipher.getInstance(SYMMETRIC_ALGORITHM);
			c.init(Cipher.ENCRYPT_MODE,symmetricKey);
			encryptedData = c.doFinal(data);
		}
		catch(Exception e)
		{
			return null;
		}
		/** Create byte buffer to contain the encrypted data, then copy it to that buffer
		 * plus salt + wrappedKey*/
		int total_length = 1 /** encodes length of _salt in first byte */
				+_salt.length
				+2 /** encodes length of wrappedKeyl two bytes */
				+_wrappedKey.length
				+encryptedData.length;

		byte[] encryptedFile = new byte[total_length];
		int index=0;
		/** Low byte as integer in first element */
		encryptedFile[index++] = (byte)(_salt.length & 0xFF);
		/** Write the salt, one byte at at time, elements 2 -->position of the size byte*/
		for(int i =0;i<_salt.length;i++)
			encryptedFile[index++] = _salt[i];

		/** Write number of bytes of wrapped key to the two elements following the salt field */
		encryptedFile[index++]=(byte)((_wrappedKey.length >>8) & 0xFF);
		encryptedFile[index++]=(byte)((_wrappedKey.length & 0xFF)) ;

		/** Write wrapped key field after recording it's size*/
		for(int i =0;i<_wrappedKey.length;i++)
			encryptedFile[index++] = _wrappedKey[i];

		/** Write the encrypted data. */
		for(int i =0;i<encryptedData.length;i++)
			encryptedFile[index++]=encryptedData[i];

		return encryptedFile;
	}

	/** Decrypt some previously encrypted data with passphrase.
	 * @param encryptedFile - A byte array representing the previously encrypted data
	 * @param passphrase - A String representing the passphrase to use for decryption.
	 * @return The decrypted data, or the bytes of an error message on failure.
	 */
	public byte[]  decrypt(byte[] encryptedFile,String passphrase)

	{

		// Salt and count come from the input, not from fields, so any instance can decrypt.
		int num = 20;
		int index = 0;

		/** Get the _salt length*/
		byte[] salt = new byte[0xFF & encryptedFile[index++]];
		for(int i =0;i<salt.length; i++)
			salt[i]=encryptedFile[index++];

		/** Extract the length of the wrapped key */
		int keyLen = 0xFF & encryptedFile[index++]; keyLen <<=8;
		keyLen += 0xFF & encryptedFile[index++];

		/** Sanity check */
		byte[] msg = "Some error occurred.".getBytes();
		// A declared key length longer than the remaining bytes returns the message bytes instead
		// of plaintext.
		if( keyLen > (encryptedFile.length-index) )
			return msg;

		/** Extract the wrapped key */
		byte[]wrappedKey = new byte[keyLen];

		for(int j =0;j<wrappedKey.length;j++)
			wrappedKey[j]=encryptedFile[index++];

		PBEParameterSpec parameterSpec = new PBEParameterSpec(salt,num);
		PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray());
		// A wrong passphrase or corrupted data lands in the catch below and returns the exception
		// text as bytes.
		try{
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance ( PASSPHRASE_ALGORITHM );
			SecretKey passphraseKey = keyFactory.generateSecret ( keySpec );
			Cipher c = Cipher.getInstance ( PASSPHRASE_ALGORITHM );
			c.init ( Cipher.UNWRAP_MODE, passphraseKey, parameterSpec );

			//Use the wrapped key bytes to unwrap the random symmetric key that can
			//decrypt all the file data
			Key unwrappedKey = c.unwrap ( wrappedKey, SYMMETRIC_ALGORITHM, Cipher.SECRET_KEY);
			//Use the unwrapped symmetric key to decrypt the file data with a new
			//Cipher in decryption mode
			c = Cipher.getInstance( SYMMETRIC_ALGORITHM);
			c.init( Cipher.DECRYPT_MODE, unwrappedKey);
				// The ciphertext is everything after the wrapped key, read in place.
				msg = c.doFinal(encryptedFile,index,encryptedFile.length-index);
		}
		catch(Exception e){
			return e.toString().getBytes();
		}

		return msg;
	}
}
