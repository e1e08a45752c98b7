/*
 * Encrypts and decrypts byte arrays with a hybrid scheme. A fresh 128-bit AES key encrypts the
 * data in CBC mode with PKCS5 padding, and the IV plus that key are RSA-wrapped with a public key.
 * The output is an 8-byte header (magic, version byte, reserved byte, big-endian two-byte
 * wrapped-key length), then the wrapped key, then the ciphertext. decrypt reverses this through
 * the JCE's PKCS#1 RSA unwrap. decryptManualunpadding instead does raw RSA and strips the PKCS#1
 * v1.5 type-2 padding by hand. Both decrypt methods return null on a header mismatch or on any
 * caught exception.
 */
package com.dranotia.es.wfb.saveFile;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WdlDeployEncrypt
{
  private WBLogger _logger = WBLogger.getInstance( WdlDeployEncrypt.class );

  //encrypted zip file constant fields:
  private static final byte[] ENCRYPTED_FILE_MAGICNUM = "STSL".getBytes();
  /**
   * Both decrypt methods reject input whose first six bytes don't match the magic, version and
   * reserved values.
   */
  private static final byte ENCRYPTED_FILE_VERSION = 1;
  private static final byte ENCRYPTED_FILE_RESERVED = 0;

  /**
   * Returns null if AES key generation fails. encrypt then fails at Cipher.init, the exception is
   * caught, and encrypt returns null.
   */
  private Key generateSymmetricKey()
  {
    KeyGenerator keygen;
    Key symmetricKey = null;
    try
    {
      //you can use an customized symmetric algorithm here.
      keygen = KeyGenerator.getInstance( SYMMETRIC_ALGORITHM );

      keygen.init( 128 ); // 128-bit key
      symmetricKey = keygen.generateKey();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    return symmetricKey;
  }

  private byte[] wrapKey(PublicKey publicKey, Key symmetricKey, byte[] iv)
  {
    byte[] wrappedKey = null;
    Cipher c = null;
    try
    {
      c = Cipher.getInstance( ASYMMETRIC_ALGORITHM_WDL );
    }
    catch( Exception e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }

    try
    {
      c.init( Cipher.WRAP_MODE, publicKey );
      byte[] keybytes = symmetricKey.getEncoded();
      // the wrapped blob is the IV followed by the key bytes
      byte[] ivkeybytes = new byte[keybytes.length + iv.length];
      // The wrapped blob is the IV followed by the key. A 16-byte IV and a 16-byte AES-128 key
      // give 32 bytes, well within the 245-byte PKCS#1 v1.5 limit of a 2048-bit RSA key.
      System.arraycopy( iv, 0, ivkeybytes, 0, iv.length );
      System.arraycopy( keybytes, 0, ivkeybytes, iv.length, keybytes.length );
      SecretKeySpec ivKey = new SecretKeySpec( ivkeybytes, SYMMETRIC_ALGORITHM );
      wrappedKey = c.wrap( ivKey );
    }
    catch( Exception e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }

    return wrappedKey;
  }

  public byte[] encrypt(byte[] data, PublicKey publicKey)
  {
    Key symmetricKey = generateSymmetricKey();
    byte[] encryptedData = null;
    byte[] wrappedKey = null;
    try
    {
      // Initialising CBC for encryption without an IV makes the cipher generate a random one.
      // getIV() reads that IV so it can travel inside the wrapped key blob.
      Cipher c = Cipher.getInstance( SYMMETRIC_ALGORITHM_SPEC );
      c.init( Cipher.ENCRYPT_MODE, symmetricKey );
      byte[] iv = c.getIV();

      wrappedKey = wrapKey( publicKey, symmetricKey, iv );

      encryptedData = c.doFinal( data );
    }
    catch( Exception e )
    {
      return null;
    }

    // header: magic (4), version (1), reserved (1), wrapped key length (2)
    int total_length = 8 + wrappedKey.length + encryptedData.length;
    // Example: a 256-byte wrapped key and 1000 bytes of plaintext, which PKCS5 pads to 1008, give
    // 8 + 256 + 1008 = 1272 bytes.
    byte[] encryptedFile = new byte[total_length];
    int filePtr = 0;

    // 1: fill in the parameters:
    System.arraycopy( ENCRYPTED_FILE_MAGICNUM, 0, encryptedFile, filePtr,
       ENCRYPTED_FILE_MAGICNUM.length );
    filePtr += ENCRYPTED_FILE_MAGICNUM.length;
    encryptedFile[filePtr++] = ENCRYPTED_FILE_VERSION;
    encryptedFile[filePtr++] = ENCRYPTED_FILE_RESERVED;

    // The wrapped-key length is stored big-endian in two bytes (256 becomes 0x01, 0x00), so only
    // its low 16 bits are kept.
    encryptedFile[filePtr++] = (byte) ( ( wrappedKey.length >> 8 ) & 0xff );
    encryptedFile[filePtr++] = (byte) ( wrappedKey.length & 0xff );

    // 2: fill in the wrapped aes key blob
    System.arraycopy( wrappedKey, 0, encryptedFile, filePtr, wrappedKey.length );
    filePtr += wrappedKey.length;

    // 3: encrypted data
    System.arraycopy( encryptedData, 0, encryptedFile, filePtr, encryptedData.length );
    filePtr += encryptedData.length;

    return encryptedFile;
  }

  public byte[] decrypt(byte[] encryptedFile, PrivateKey privateKey)
  {
    int filePtr = 0;
    // Compares the magic byte by byte and leaves filePtr at 4, where the version byte starts.
    for( filePtr = 0; filePtr < ENCRYPTED_FILE_MAGICNUM.length; ++filePtr )
      if( encryptedFile[filePtr] != ENCRYPTED_FILE_MAGICNUM[filePtr] )
      {
        return null;
      }

    if( encryptedFile[filePtr++] != ENCRYPTED_FILE_VERSION )
    {
      return null;
    }
    if( encryptedFile[filePtr++] != ENCRYPTED_FILE_RESERVED )
    {
      return null;
    }

    int keyLen = 0;
    // Rebuilds the big-endian length. For example, 0x01, 0x00 gives (1 << 8) + 0 = 256.
    keyLen = keyLen + ( 0xff & ( (int) encryptedFile[filePtr++] ) );
    keyLen <<= 8;
    keyLen = keyLen + ( 0xff & ( (int) encryptedFile[filePtr++] ) );

    byte[] wrappedKey = new byte[keyLen];
    System.arraycopy( encryptedFile, filePtr, wrappedKey, 0, wrappedKey.length );
    filePtr += wrappedKey.length;

    byte[] msg = "Some error occurred.".getBytes();
    try
    {
      Cipher c = Cipher.getInstance( ASYMMETRIC_ALGORITHM_WDL );
      c.init( Cipher.UNWRAP_MODE, privateKey );
      // The unwrapped key's encoding is the IV-plus-key blob built by wrapKey. The first 16 bytes
      // are split off as the IV, and the rest become the AES key.
      Key unwrappedKey = c.unwrap( wrappedKey, SYMMETRIC_ALGORITHM_SPEC, Cipher.SECRET_KEY );

      byte[] ivkeybytes = unwrappedKey.getEncoded();

      //I'm using a fixed IV length here.
      byte[] ivbytes = new byte[16];
      System.arraycopy( ivkeybytes, 0, ivbytes, 0, ivbytes.length );
      byte[] keybytes = new byte[ivkeybytes.length - ivbytes.length];
      System.arraycopy( ivkeybytes, ivbytes.length, keybytes, 0, keybytes.length );

      IvParameterSpec ivspec = new IvParameterSpec( ivbytes );
      SecretKeySpec key = new SecretKeySpec( keybytes, SYMMETRIC_ALGORITHM );

      //aes decryption
      c = Cipher.getInstance( SYMMETRIC_ALGORITHM_SPEC );
      c.init( Cipher.DECRYPT_MODE, key, ivspec );

      // The ciphertext is everything after the header and the wrapped key.
      msg = c.doFinal( encryptedFile, filePtr, encryptedFile.length - filePtr );
      return msg;
    }
    catch( Exception e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }
  }

  //decryption manual on device

  public byte[] decryptManualunpadding(byte[] encryptedFile, PrivateKey privateKey)
  {
    int filePtr = 0;
    for( filePtr = 0; filePtr < ENCRYPTED_FILE_MAGICNUM.length; ++filePtr )
      if( encryptedFile[filePtr] != ENCRYPTED_FILE_MAGICNUM[filePtr] )
      {
        return null;
      }

    if( encryptedFile[filePtr++] != ENCRYPTED_FILE_VERSION )
    {
      return null;
    }
    if( encryptedFile[filePtr++] != ENCRYPTED_FILE_RESERVED )
    {
      return null;
    }

    int keyLen = 0;
    keyLen = keyLen + ( 0xff & ( (int) encryptedFile[filePtr++] ) );
    keyLen <<= 8;
    keyLen = keyLen + ( 0xff & ( (int) encryptedFile[filePtr++] ) );

    byte[] wrappedKey = new byte[keyLen];
    System.arraycopy( encryptedFile, filePtr, wrappedKey, 0, wrappedKey.length );
    filePtr += wrappedKey.length;

    byte[] msg = "Some error occurred.".getBytes();
    try
    {
      // Raw RSA with no padding returns the whole encryption block, padding included. The block is
      // then checked and stripped by hand below.
      Cipher c = Cipher.getInstance( ASYMMETRIC_ALGORITHM_J9 );
      c.init( Cipher.DECRYPT_MODE, privateKey );
      byte[] key_iv_padded = c.doFinal( wrappedKey );

      //manually un-pad the decrypted key
      //testing for pkcs1.5 arbitrary type padding.
      int ivksize = key_iv_padded.length;
      // A result shorter than 256 bytes is left-padded with zeros to 256, the block size of a
      // 2048-bit modulus.
      if( ivksize < 256 )
      {
        byte[] leftPadded = new byte[256];
        System.arraycopy( key_iv_padded, 0, leftPadded, 256 - ivksize, key_iv_padded.length );
        for( int i = 0; i < 256 - ivksize; ++i )
        {
          leftPadded[i] = 0;
        }
        key_iv_padded = leftPadded;
      }

      // A PKCS#1 v1.5 encryption block starts 0x00 0x02, followed by nonzero padding bytes and
      // then a 0x00 separator before the data.
      if( key_iv_padded[0] != 0x00 || key_iv_padded[1] != 0x02 )
      {
        throw new Exception( "invalid key header" );
      }
      int ivkPtr = 2;
      for( ; ivkPtr < key_iv_padded.length - 1; ++ivkPtr )
      {
        if( key_iv_padded[ivkPtr] == 0x00 )
        {
          break;
        }
      }

      // A separator before index 10 would mean fewer than 8 padding bytes, which is the v1.5
      // minimum.
      if( ivkPtr < 8 + 2 )
      {
        throw new Exception( "not enough padding" );
      }
      // In a 256-byte block, a separator at index 223 starts the data at 224. That leaves exactly
      // 32 bytes for the IV and key, so any later separator leaves too little data.
      if( ivkPtr > 223 )
      {
        throw new Exception( "too much padding" );
      }
      ++ivkPtr; // get afterwards of last 0x00 of padding.
      byte[] ivbytes = new byte[16];
      System.arraycopy( key_iv_padded, ivkPtr, ivbytes, 0, ivbytes.length );
      byte[] keybytes = new byte[16];
      // The key directly follows the IV. With the separator at 223, the IV occupies bytes 224–239
      // and the key occupies bytes 240–255.
      int keystart = ivkPtr + ivbytes.length;
      System.arraycopy( key_iv_padded, keystart, keybytes, 0, keybytes.length );

      IvParameterSpec ivspec = new IvParameterSpec( ivbytes );
      SecretKeySpec key = new SecretKeySpec( keybytes, SYMMETRIC_ALGORITHM );

      //aes decryption
      c = Cipher.getInstance( SYMMETRIC_ALGORITHM_SPEC );
      c.init( Cipher.DECRYPT_MODE, key, ivspec );

      msg = c.doFinal( encryptedFile, filePtr, encryptedFile.length - filePtr );
      return msg;
    }
    catch( Exception e )
    {
      _logger.debug( e.toString(), Trail.DEPLOY );
      return null;
    }
  }

  /**
   * WDL uses the JCE's own PKCS#1 padding for wrap and unwrap. J9 is raw RSA, whose padding
   * decryptManualunpadding checks and removes itself.
   */
  private final String ASYMMETRIC_ALGORITHM_WDL = "RSA/ECB/PKCS1PADDING";
  private final String ASYMMETRIC_ALGORITHM_J9 = "RSA/ECB/NOPADDING";
  private final String SYMMETRIC_ALGORITHM = "AES";
  private final String SYMMETRIC_ALGORITHM_SPEC = "AES/CBC/PKCS5Padding";
}
