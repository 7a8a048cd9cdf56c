package no.dravivio.mgt.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of secrets handed to a launched program on its command line (which then gets
 * the "-encrypt" option). The key is the first 16 bytes of the SHA-256 digest of
 * {@link #KEY_SOURCE}; the launched program must use the same.
 */
public final class DefaultDynamicAEScryptoFactory {

	/** Text the shared launch key is derived from. */
	public static final String KEY_SOURCE = "no.dravivio.launch";

	private DefaultDynamicAEScryptoFactory() {
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/**
	 * @param bytes any bytes
	 * @return their lower-case hex text
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Encrypts with the shared launch key.
	 */
	public static final class Encrypter {

		private Encrypter() {
		}

		/**
		 * @param plain the bytes to encrypt
		 * @return the encrypted bytes (AES, PKCS5 padding)
		 */
		public static byte[] encryt(byte[] plain) {
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key());
				return cipher.doFinal(plain);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("AES not available", e);
			}
		}
	}
}
