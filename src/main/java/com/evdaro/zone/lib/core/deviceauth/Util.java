/*
 * Converts raw bytes, or the bytes of a string, into lowercase hexadecimal text with two digits
 * per byte, high nibble first.
 */
package com.evdaro.zone.lib.core.deviceauth;

import java.io.UnsupportedEncodingException;

public class Util
{
	private final static byte[] HEX_CHAR_TABLE = { 
		(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
		(byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
	};

	public static String toHexString( byte[] raw ) throws UnsupportedEncodingException
	{
		byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for( byte b : raw )
		{
			// Masking keeps the index in 0..255, so byte -1 becomes 255 and gives "ff"; 0xAB gives
			// 10 and 11, so "ab".
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		return new String( hex, "ASCII" );
	}

	public static String toHexString( String raw )
	{
		String hex = null;
		try
		{
			hex = toHexString( raw.getBytes() );
		} 
		catch( UnsupportedEncodingException e )
		{
			// A null result means the ASCII encoding was reported unsupported.
			hex = null;
		}
		return hex;
	}
	
}
