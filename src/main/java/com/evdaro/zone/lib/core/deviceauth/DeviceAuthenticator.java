package com.evdaro.zone.lib.core.deviceauth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class implements writing and reading of "authTokens", that is used
 * as shared secret between client and server to be able to authenticate a
 * POST request.
 * 
 * It uses a timestamp to valid a newly decrypted token, relative to the local
 * time on the server.
 * 
 */
public class DeviceAuthenticator
{
	private String mLastAuthenticationError = null;
	
	/** Timestamp format for authentication tokens */
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
	
	/**
	 * Get the last error exception message, if validateAuthToken returned false
	 * @return Last exception error message
	 */
	public String getLastAuthenticationError()
	{
		return mLastAuthenticationError;
	}
	
	/**
	 * The token is the lowercased identifier, a "/", then currentTime in TIMESTAMP_FORMAT. The key
	 * comes from the lowercased meid. validateAuthToken relies on this same lowercasing and
	 * format.
	 */
	public String createAuthToken( String identifier, String meid, Date currentTime ) 
	{
		AES aes = new AES(8);
		// For example, "Dev1" becomes "dev1/" followed by the date, the time and a numeric zone
		// offset such as "+0000". Only the text before the first "/" is compared on validation.
		String toEncode = identifier.toLowerCase() + "/" + new SimpleDateFormat(TIMESTAMP_FORMAT).format(currentTime);
		String key = generateKey(meid.toLowerCase());
	    // A 32-character key expands to 256 digits, which matches the 256 passed to encrypt.
	    String genKey = getBitString(key);
	    return aes.encrypt(toEncode, genKey, 256);
	}

	public boolean validateAuthToken(String authToken, String nai, String meid, Date currentTime, long marginOfError )
	{
		// Cleared first, so after a successful call getLastAuthenticationError returns null.
		mLastAuthenticationError = null;
		
		// prep Input Data for processing
		String rawNAI = nai.toLowerCase();
		
		// Decrypt 
		AES aes = new AES(8);
		String key = generateKey(meid.toLowerCase());
		String genKey = getBitString(key);
		String decryptedText = aes.decrypt(authToken, genKey, 256);
		
		// extract rawNAI/ts from the decrypted data
		StringTokenizer st = new StringTokenizer(decryptedText, "/");
		// StringTokenizer yields no tokens when the decrypted text is empty or made only of '/'
		// characters.
		if( !st.hasMoreTokens()) 
		{
			// The fourth argument is the decrypted text. The message shows it in hex.
			mLastAuthenticationError = createExceptionMessage(authToken, rawNAI, meid, decryptedText, "No data");
			return false;
		}
		// Validate NAI
		String naiExtracted = st.nextToken();
		// The match is case sensitive. Both sides are lowercased: the token when it is created and
		// rawNAI here.
		if( !naiExtracted.equals(rawNAI) ) 
		{
			mLastAuthenticationError = createExceptionMessage(authToken, rawNAI, meid, decryptedText, "Invalid NAI '" + naiExtracted + "'");
			return false;
		}
		// Get time from decrypted authToken
		if( !st.hasMoreTokens()) 
		{
			mLastAuthenticationError = createExceptionMessage(authToken, rawNAI, meid, decryptedText, "No timestamp");
			return false;
		}
		
		// Check time difference to current time, within allowed margin of error
		String timeStampString = st.nextToken();
		try
		{
			// A new formatter is built on each call because SimpleDateFormat is not thread-safe
			// and must not be shared.
			SimpleDateFormat sdf = new SimpleDateFormat( TIMESTAMP_FORMAT );
			Date decDate = sdf.parse(timeStampString);
			// diff is positive when the token time is before currentTime. Math.abs accepts both
			// directions. With marginOfError = 300000 ms, tokens up to 5 minutes old or ahead
			// pass.
			long diff = currentTime.getTime() - decDate.getTime();
			if(Math.abs(diff) > marginOfError) 
			{
				mLastAuthenticationError = createExceptionMessage(authToken, rawNAI, meid, decryptedText, "Decrypted Timestamp (" + timeStampString + ") more than " + marginOfError + " ms away from current timestamp (" + currentTime + ")");
				return false;
			}
		}
		catch( ParseException ex )
		{
			// Unlike the other failures, this message carries only the parse exception text.
			mLastAuthenticationError = ex.toString();
			return false;
		}
		
		return true;
	}
	private static String createExceptionMessage(String authToken, String nai, String meid, String cipherText, String extraMsg)
	{
		StringBuilder excMsg = new StringBuilder();
		excMsg.append("Auth Token '").append(authToken);
		excMsg.append("' decrypted to '").append(Util.toHexString(cipherText));
		excMsg.append("' with nai='").append(nai);
		excMsg.append("', meid='").append(meid);
		excMsg.append("': ").append(extraMsg);
		
		return excMsg.toString();
	}

	/**
	 * Generate a 32 character key from the MEID string, repeating or
	 * truncating it as needed.
	 * 
	 * @param meid
	 *            MEID identifier for the target device
	 * 
	 * @return 32 character key from the MEID
	 */
	private String generateKey(String meid) 
	{
	    int len = meid.length();
	    String key = null;
	    if (0 >= len) 
	    {
	        // Empty input uses a fixed 32-character key.
	        key = "ThisIsA32CharacterInvalidKey1234";

	    } 
	    else if (len < 32) 
	    {
	        String dupStr = meid;
	        int location = 0;
	        // Each pass adds at most 32 - len characters, so the loop stops at exactly 32. For a
	        // 10-character meid: 10 -> 20 -> 32, which is the meid repeated 3.2 times.
	        while (len != 32) 
			{
	        	location = Math.min(len, 32 - len);
	        	dupStr += dupStr.substring(0, location);
	        	len = dupStr.length();
	        }
	        key = dupStr;
	    } 
	    else if (len > 32) 
	    {
	        key = meid.substring(0, 32);
	    } 
	    else 
	    {
	        key = meid;
	    }
	    return key;
	}
	
	/**
	 * Expand each character of the key into its 8 low bits, written as '0'/'1' digits
	 * @param key
	 * @return bit string of the key
	 */
	private static String getBitString(String key) 
	{
	    StringBuffer digits = new StringBuffer(key.length());
	    int currentBit = 8;
	    int bitString = 0;
	    // Emits 8 digits per character, least significant bit first. 'A' (0x41, 01000001) gives
	    // "10000010". Bits above the low 8 are dropped.
	    for (int index = 0; index < key.length(); index++) 
	    {
	    	currentBit = 8;
	        for (int bitCnt = 0; bitCnt < 8; bitCnt++) 
	        {
	        	// A currentBit of 8 down to 1 gives shifts 0 through 7.
	        	bitString = (currentBit % 8) != 0 ? 8 - (currentBit % 8) : 0;
	        	digits.append((key.charAt(index) >> bitString) & 1);
	        	currentBit--;
	        }
	    }
	    return digits.toString();
	}
	

}
