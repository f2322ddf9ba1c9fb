package com.evdaro.psdg.android.logging;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Log4JConfigurer can be used to configure log4j logging capabilities
 * 
 * 
 */
public class Log4JConfigurer { 
	
	public static final String DEFAULT_FILENAME = "app.log";
	public static final String DEFAULT_FILEPATTERN = "%d - [%p]:[%C] - %m%n";
	
	/**
	 * 
	 * @param context Application Context
	 * @param rootLevel
	 * @param logToFile
	 * @param logToLogCat
	 * @param loggerLevels
	 * @param fileName          file name inside the app's files directory
	 * @param filePattern
	 * @param logCatTagPrefix
	 * @param sdCard if set to true the log file will be created in the external storage directory
	 */
	public static void configure(Context context, Level rootLevel, boolean logToFile, boolean logToLogCat, Map<String, Level> loggerLevels, String fileName, String filePattern, String logCatTagPrefix, boolean sdCard){
		LogConfigurator logConfigurator = new LogConfigurator();
		
		// Blank or null pattern and prefix leave the LogConfigurator defaults in place.
		if(!isBlank(filePattern)) logConfigurator.setFilePattern(filePattern);
		if(!isBlank(logCatTagPrefix)) logConfigurator.setLogCatTagPrefix(logCatTagPrefix);
		
		logConfigurator.setUseFileAppender(logToFile);
		logConfigurator.setUseLogCatAppender(logToLogCat);
		
		// With a blank name no file path is set, even when logToFile is true.
		if (!isBlank(fileName)) {
			String fileFullPath = context.getFilesDir().getPath() + File.separator + fileName;
			if (sdCard) {
				// The external-storage path replaces the files-directory path computed above, so
				// sdCard overrides it entirely.
				fileFullPath = Environment.getExternalStorageDirectory() + File.separator + fileName;
			}
			logConfigurator.setFileName(fileFullPath);			
		}
		
		if(rootLevel != null) logConfigurator.setRootLevel(rootLevel);
		
		if(loggerLevels != null) {
			// Each key is a logger name; a null level in the map is passed on unchanged.
			for(String packageName : loggerLevels.keySet()){
				logConfigurator.setLevel(packageName, loggerLevels.get(packageName));
			}
		}
		
		// Must run last so that every setting above is applied in one step.
		logConfigurator.configure();
	}
	
	/**
	 * Configures Logging for the entire Application using given parameters
	 * 
	 * @param context
	 * @param rootLevel
	 * @param fileName
	 * @param filePattern
	 * @param logCatTagPrefix
	 */
	public static void configure(Context context, Level rootLevel, String fileName, String filePattern, String logCatTagPrefix){
		configure(context, rootLevel, true, true, null, fileName, filePattern, logCatTagPrefix, false);
	}

	public static void configure(Context context, Level rootLevel, String logCatTagPrefix){
		configure(context, rootLevel, true, true, null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, logCatTagPrefix, false);
	}

	/**
	 * Configures Logging for the entire Application  - uses default file name & tag pattern
	 * 
	 * @param context
	 * @param rootLevel
	 */
	public static void configure(Context context, Level rootLevel){
		configure(context, rootLevel, true, true, null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, null, false);
	}
	
	/**
	 * Configures Android Logcat only for the entire Application
	 * 
	 * @param context
	 * @param rootLevel
	 */
	public static void configureLogcatOnly(Context context, Level rootLevel, String logCatTagPrefix){
		// The default file name is still set but not used, because the file appender is switched
		// off.
		configure(context, rootLevel, false, true, null, DEFAULT_FILENAME, DEFAULT_FILEPATTERN, logCatTagPrefix, false);
	}
	
	private static boolean isBlank(String string) {
        // Whitespace-only strings count as blank, the same as null or empty.
        return string == null || string.trim().length() == 0;
    }
	
	
	
}
