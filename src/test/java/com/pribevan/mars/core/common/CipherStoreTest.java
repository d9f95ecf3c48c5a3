package com.pribevan.mars.core.common;

import com.pribevan.mars.core.common.utils.TeaCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CipherStoreTest {
    @Test
    public void teaCipherRoundTripsOnlyWithItsKey() {
        String secret = TeaCipher.encrypt("player-12345", "MARS");
        assertNotEquals("player-12345", secret);
        assertEquals("player-12345", TeaCipher.decrypt(secret, "MARS"));
        assertNotEquals("player-12345", TeaCipher.decrypt(secret, "OTHER"));
        // Text that is not the cipher's Base64 answers empty instead of throwing.
        assertEquals("", TeaCipher.decrypt("%%not base64%%", "MARS"));
    }
}
