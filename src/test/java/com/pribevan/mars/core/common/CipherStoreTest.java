/*
 * Checks two storage helpers by round trip. The first test covers a string cipher, which gives
 * back the plain text only with the same key. The second serializes a SystemData to bytes, changes
 * one byte of its ciphered check in place, and reads the bytes back in to see the stored values
 * disappear.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.common.utils.TeaCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CipherStoreTest {
    @Test
    public void teaCipherRoundTripsOnlyWithItsKey() {
        // The ciphered form must differ from the input, or the next assertions would pass
        // trivially.
        String secret = TeaCipher.encrypt("player-12345", "MARS");
        assertNotEquals("player-12345", secret);
        assertEquals("player-12345", TeaCipher.decrypt(secret, "MARS"));
        // A wrong key still returns a string, just not the original, so this checks for inequality
        // rather than an exception.
        assertNotEquals("player-12345", TeaCipher.decrypt(secret, "OTHER"));
        // Text that is not the cipher's Base64 answers empty instead of throwing.
        assertEquals("", TeaCipher.decrypt("%%not base64%%", "MARS"));
    }

    @Test
    public void systemDataKeepsValuesUntilItsCheckIsForged() throws Exception {
        SystemData data = new SystemData();
        data.put("SYS_Google_Uid", "uid-1");
        data.put("check", "forged");
        // The bytes come from standard Java serialization, so the key text "check" appears in them
        // literally and can be searched for.
        byte[] stored = serialize(data);
        assertEquals("uid-1", deserialize(stored).get("SYS_Google_Uid"));

        // Change one character of the ciphered device check that follows its key, as a copy
        // made on another device would differ.
        int at = new String(stored, StandardCharsets.ISO_8859_1).indexOf("check") + "check".length();
        // The byte right after the key is pinned first, so a change in the stream layout fails
        // here instead of silently flipping the wrong byte below.
        assertEquals(0x74, stored[at]);
        at += 3;
        // Choosing 'B' when the byte is 'A' and 'A' otherwise guarantees a real change: 'A'
        // becomes 'B', and 'x' becomes 'A'.
        stored[at] = (byte) (stored[at] == 'A' ? 'B' : 'A');
        assertNull(deserialize(stored).get("SYS_Google_Uid"));
    }

    private static byte[] serialize(SystemData data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(data);
        return out.toByteArray();
    }

    private static SystemData deserialize(byte[] bytes) throws Exception {
        return (SystemData) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }
}
