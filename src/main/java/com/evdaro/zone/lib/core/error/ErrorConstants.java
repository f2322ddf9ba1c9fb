package com.evdaro.zone.lib.core.error;

/**
 * Central place to keep all the errors that are not API specific.
 * 
 * 
 */

public class ErrorConstants {
	/**
	 * Zero means success and every error is negative. Codes are grouped by hundreds: -1xx
	 * connectivity, -2xx location, -3xx data, -4xx parsing.
	 */
	public static final int NO_ERROR = 0;
	public static final int UNKNOWN_ERROR = -1;
	public static final int SYSTEM_ERROR = -2;

	public static final int ERROR_AIRPLANE_MODE = -100;
	public static final int ERROR_NO_CONNECTIVITY = -101;
	public static final int ERROR_NETWORK_TIMEOUT = -102;
	public static final int ERROR_NO_LOCATION_SERVICE = -200;

	/** Display data is null or wrong */
	public static final int ERROR_EAI_SEVERE = -300;

	/** Data is empty */
	public static final int ERROR_EAI_DATA_NOT_FOUND = -301;

	/**
	 * The response contains an invalid token error
	 */
	public static final int ERROR_EAI_TOKEN_INVALID = -302;
	
	/**
	 * Data provider could not be created correctly
	 */
	public static final int ERROR_EAI_DECORATOR = -303;
	public static final int ERROR_EAI_PROVIDER = -304;

	// Response parser error codes
	public static final int ERROR_EAI_JSON_PARSER  = -400; //Parser exception for json parsing...
	/**
	 * Used for response parsing failures other than JSON.
	 */
	public static final int ERROR_EAI_PARSER_UNKNOWN = -401;

}
