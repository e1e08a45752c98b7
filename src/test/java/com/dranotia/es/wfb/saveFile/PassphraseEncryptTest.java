/*
 * Encrypts a short UTF-8 payload with one passphrase and checks that the output differs from the
 * input. Decrypting with the same passphrase must give back the original bytes, and decrypting
 * with a different passphrase must not.
 */
package com.dranotia.es.wfb.saveFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PassphraseEncryptTest
{
    @Test
    void decryptsWithTheSamePassphraseOnly()
    {
        byte[] data = "<script/>".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = new PassphraseEncrypt().encryptData(data, "secret");

        assertFalse(Arrays.equals(data, encrypted));
        // Decryption uses a new PassphraseEncrypt instance, so only the encrypted bytes and the
        // passphrase carry over from encryption.
        assertArrayEquals(data, new PassphraseEncrypt().decrypt(encrypted, "secret"));
        assertFalse(Arrays.equals(data, new PassphraseEncrypt().decrypt(encrypted, "wrong")));
    }
}
