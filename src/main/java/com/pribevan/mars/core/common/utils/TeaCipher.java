/*
 * Encrypts strings with a block cipher over 32-bit little-endian words and wraps the result with
 * Base64Kit. The plain bytes get an extra trailing word holding their length, which decryption
 * uses to trim the padding. Any failure in decrypt yields "". Both directions use the platform
 * default charset.
 */
package com.pribevan.mars.core.common.utils;

public class TeaCipher {

	private static int DELTA = 0x9e3779b9;

	private static int mix(int sum, int y, int z, int p, int e, int[] k) {
		// Only k[0] to k[3] are indexed here, so key bytes past the sixteenth have no effect.
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	}

	public static String encrypt(String source, String key) {
		return Base64Kit.Trimmed_Encode(encryptBytes(source.getBytes(), key.getBytes()));
	}

	public static String decrypt(String source, String key) {
		try {
			return new String(decryptBytes(Base64Kit.Trimmed_Decode(source), key.getBytes()));
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] decryptBytes(byte buf[], byte[] key) {
		if (buf.length == 0)
			return buf;
		return toBytes(decryptInts(toInts(buf, false), toInts(key, false)), true);
	}

	private static byte[] encryptBytes(byte[] buf, byte[] key) {
		if (buf.length == 0)
			return buf;
		// A 5-byte source becomes 3 words (two data words and one length word) and so 12 cipher
		// bytes.
		return toBytes(encryptInts(toInts(buf, true), toInts(key, false)), false);
	}

	private static int[] decryptInts(int[] v, int[] k) {
		// The round count q depends only on the word count, e.g. 3 words give 6 + 52 / 3 = 23
		// rounds. sum starts at q * DELTA and wraps back to 0 after exactly those rounds, undoing
		// encryptInts.
		int n = v.length - 1, z = v[n], y = v[0], p, q = 6 + 52 / (n + 1), sum = q * DELTA, e;

		if (n < 1)
			return v;
		// Short keys are zero-padded to four words.
		if (k.length < 4) {
			int[] _k = new int[4];
			System.arraycopy(k, 0, _k, 0, k.length);
			k = _k;
		}
		z = v[n];

		do {
			e = (sum >>> 2) & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mix(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mix(sum, y, z, p, e, k);
		} while ((sum -= DELTA) != 0);

		return v;
	}

	private static int[] encryptInts(int[] v, int[] k) {
		int n = v.length - 1, z = v[n], y = v[0], p, q = 6 + 52 / (n + 1), sum = 0, e;

		if (n < 1)
			return v;

		if (k.length < 4) {
			int[] _k = new int[4];
			System.arraycopy(k, 0, _k, 0, k.length);
			k = _k;
		}

		do {

			sum += DELTA;
			e = sum >>> 2 & 3;

			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mix(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mix(sum, y, z, p, e, k);
		} while (--q > 0);

		return v;
	}

	private static int[] toInts(byte[] buf, boolean length) {
		int i, n, v[];

		// The word count rounds up, e.g. 5 bytes give 2 words; byte i lands in word i/4 at bit
		// (i%4)*8.
		n = (((buf.length & 0x03) == 0) ? (buf.length >>> 2) : ((buf.length >>> 2) + 1));
		v = length ? new int[n + 1] : new int[n];
		if (length) {
			v[n] = buf.length;
		}
		for (i = 0; i < buf.length; i++) {
			v[(i >>> 2)] |= (buf[i] & 0x000000FF) << ((i & 0x03) << 3);
		}
		return v;
	}

	private static byte[] toBytes(int v[], boolean length) {
		int i, n = (v.length << 2);
		byte[] buf;

		if (length) {
			i = v[v.length - 1];
			// A stored length larger than the buffer returns null, which makes new String in
			// decrypt throw, so decrypt returns "".
			if (i > n)
				return null;
			n = i;
		}
		for (buf = new byte[n], i = 0; i < n; i++) {
			buf[i] = (byte) (0x000000FF & (v[i >>> 2] >>> ((i & 0x03) << 3)));
		}
		return buf;
	}

}
