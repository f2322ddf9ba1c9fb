package com.evdaro.zone.lib.core.deviceauth;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

import android.util.Base64;

/**
 * AES in counter mode. The text is Base64 of nonce + ciphertext; the counter block is the nonce
 * followed by a block counter starting at 0. The key is the first nBits of SHA-256 of the key string.
 */
public class AES
{
	private static final Logger log = Logger.getLogger(AES.class);
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final int mNonceBytes;

	/**
	 * @param nonceBytes length of the random nonce in bytes (at most 16)
	 */
	public AES(int nonceBytes)
	{
		mNonceBytes = nonceBytes;
	}

	public String encrypt(String plaintext, String key, int nBits)
	{
		byte[] nonce = new byte[mNonceBytes];
		new SecureRandom().nextBytes(nonce);
		try
		{
			byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, nBits, nonce).doFinal(plaintext.getBytes(UTF8));
			byte[] out = Arrays.copyOf(nonce, nonce.length + cipherText.length);
			System.arraycopy(cipherText, 0, out, nonce.length, cipherText.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text, or "" when the text is not Base64 or is shorter than the nonce.
	 * Counter mode has no integrity check, so another text decrypts to other bytes, which the
	 * caller's checks reject.
	 */
	public String decrypt(String ciphertext, String key, int nBits)
	{
		try
		{
			byte[] in = Base64.decode(ciphertext, Base64.NO_WRAP);
			if (in.length < mNonceBytes)
			{
				return "";
			}
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, nBits, Arrays.copyOf(in, mNonceBytes));
			return new String(cipher.doFinal(in, mNonceBytes, in.length - mNonceBytes), UTF8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			log.warn("decrypt failed", e);
			return "";
		}
	}

	private static Cipher cipher(int mode, String key, int nBits, byte[] nonce) throws GeneralSecurityException
	{
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), nBits / 8);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(nonce, 16)));
		return cipher;
	}
}
