/*
 * Appends structured log entries to gzip-compressed JSON files, with one directory per channel and
 * a bounded number of rotating files in each. Callers build a LogMessage (a header plus one item)
 * with the template factories and pass it to logExtra, which hands it to a new thread.
 * writeLogMessage, synchronized on the class, picks the target file with getLogFile. It then
 * either starts that file with prepareLogFile or reads it back and merges the item in
 * addExistingLogs. Every write replaces the whole file, so each file holds a single LogFile
 * document, and one shared Gson instance does all the conversion.
 */
package com.evdaro.psdg.android.logging;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evdaro.psdg.android.commons.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class LogUtils {
	private static final Logger log = Logger.getLogger(LogUtils.class);
	/**
	 * Default number of files kept in a channel directory before the oldest one is deleted and
	 * reused.
	 */
	private static final int DEFAULT_MAX_ROLLING_LOG_SZIE = 2;
	/**
	 * Default rollover threshold in bytes, compared with the compressed file length. Logging also
	 * needs more than twice this much free space on the data partition.
	 */
	private static final long DEFAULT_CHANNEL_LOG_FILE_SIZE = 1000_000;//1MB
	/**
	 * Together with LOG_FILE_TYPE and ".gz", this builds rotating names such as ERROR_1.log.gz for
	 * the ERROR channel.
	 */
	public static final String FILE_SEPERATOR = "_";
	public static final String LOG_FILE_TYPE = ".log";
	private static final Gson gson = new Gson();
	
	public enum LogHeaders{
		CHANNEL,
		ID,
		ALT_ID,
		MAKE,
		MODEL
	}
	
	/**
	 * A channel's name() is used both as its directory name and as the prefix of its file names.
	 */
	public enum Channel{
		ERROR,
		USAGE,
		PERF,
		DASH
	}
	
	public enum Category{
		APP,
		CONTENT,
		INSTALL,
		ACCOUNT,
		WDS
	}
	
	public enum LogLevel{
		INFO,
		DEBUG,
		WARNING,
		ERROR
	}
	
	public enum SubCategory{
		BATTERY,
		VOICE,
		DATA,
		SYSTEM,
		STORAGE,
		SECURITY
	}
	
	/**
	 * Uses addRedundant true, so every item is appended as a separate entry, and the default
	 * rotation settings.
	 */
	public static void logExtra(final File parentDir, final LogMessage msg){
		logExtra(parentDir, msg, true);
	}
	
	public static void logExtra(final File parentDir, final LogMessage msg, boolean addRedundant){
		logExtra(parentDir, msg, DEFAULT_MAX_ROLLING_LOG_SZIE, DEFAULT_CHANNEL_LOG_FILE_SIZE, addRedundant);
	}
	
	/**
	 * Returns at once and writes on a new thread for each call. Because writeLogMessage is
	 * synchronized, these threads write one at a time, though not necessarily in call order.
	 */
	public static void logExtra(final File parentDir, final LogMessage msg, final int backupSize, final long fileSize, final boolean addRedundant){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				writeLogMessage(parentDir, msg, backupSize, fileSize, addRedundant);				
			}
		});
		t.start();
	}
	
	/**
	 * A message with no header is dropped, and so is one for which getLogFile returns no file, as
	 * on low storage. An empty file, whether new or just deleted for reuse, is started afresh;
	 * otherwise its contents are merged.
	 */
	private static synchronized void writeLogMessage(File parentDir, LogMessage logMsg, int backupSize, long fileSize, boolean addRedundant){
		LogHeader header = logMsg.getHeader();
		if(header != null){
			File fileToLog = getLogFile(parentDir, header.getChannel(), backupSize, fileSize);
			if(fileToLog != null){
				if( fileToLog.length() > 0){
					writeToFile(fileToLog, logMsg, false, addRedundant);
				}else{
					writeToFile(fileToLog, logMsg,  true, addRedundant);
				}
			}
		}		
	}

	private static void writeToFile(File fileToLog, LogMessage logMsg, boolean isNew, boolean addRedundant) {		
		if(isNew){
			String json = prepareLogFile( logMsg);
			writeToNewOrExistingFile(fileToLog, json);
		}else{
			String json = addExistingLogs( fileToLog, logMsg, addRedundant);
			writeToNewOrExistingFile(fileToLog,json);
		}
		
	}
	
	private static String addExistingLogs(File fileToLog, LogMessage logMsg, boolean addRedundant) {
		LogFile logFile = null;
		String json = "";
		// Returning "" here makes writeToNewOrExistingFile leave the file untouched.
		if(logMsg == null || logMsg.getItem() == null){
			log.debug("LogManager addExistingLogs json="+json);
			return json;
		}

		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(new FileInputStream(fileToLog));
			logFile = gson.fromJson(new InputStreamReader(in, "UTF-8"), LogFile.class);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If the gzip read or JSON parse fails, logFile stays null and the file is started
		// afresh with this message.
		if(logFile == null){
			return prepareLogFile(logMsg);
		}
		List<LogItem> logs = logFile.getLogs();
		// With addRedundant every item is appended; without it, items with the same description
		// collapse into a single counted entry.
		if(addRedundant){
			logs.add(logMsg.getItem());
		}else{
			processRedundant(logFile, logMsg);
		}
		
		json = gson.toJson(logFile, LogFile.class);	
		log.debug("LogManager addExistingLogs json="+json);
		return json;
	}
	
	private static void processRedundant(LogFile logFile, LogMessage logMsg) {
		List<LogItem> logs = logFile.getLogs();
		LogItem addItem = logMsg.getItem();
		if(addItem == null){
			return;
		}
		for(LogItem item : logs){
			// Entries match on description text alone. Only the first match is updated; when
			// there is no match the new item is added.
			if( addItem.getDetail().getDesc() != null && addItem.getDetail().getDesc().equals(item.getDetail().getDesc())){
				// The count rises only when the new item is more than 60000 ms newer. With an
				// existing entry at 10:00:00, a repeat at 10:00:30 only moves its timestamp to
				// 10:00:30, while a repeat at 10:01:31 also adds one. Since the timestamp always
				// advances, repeats every 30 seconds never raise the count.
				if( addItem.getTimeStamp().getTime() -  60000 > item.getTimeStamp().getTime()){
					item.getDetail().setNumberOfTimes(item.getDetail().getNumberOfTimes()+1);
				}
				item.setTimeStamp(addItem.getTimeStamp());
				return;
			}
		}				
		logs.add(addItem);
	}

	/**
	 * Truncates the file and rewrites it in full as gzip; a null or empty string writes nothing.
	 * Closing the writer flushes the gzip trailer, without which the file would be unreadable.
	 */
	private static void writeToNewOrExistingFile(File fileToLog, String log) {
		GZIPOutputStream out = null;
		OutputStreamWriter writer= null;
		try {
			if(log != null && log.length() > 0){
				out = new GZIPOutputStream(new FileOutputStream(fileToLog.getAbsolutePath()));
				writer = new OutputStreamWriter(out);
				writer.write(log);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(writer != null){
					writer.close();
				}
				if(out != null){
					out.close();
				}					
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Builds a fresh LogFile holding the message header and its item, if any. It is used for empty
	 * files and for files that cannot be read back.
	 */
	private static String prepareLogFile(LogMessage logMsg){
		LogFile file = new LogFile();
		file.setLogHeader(logMsg.getHeader());
		if(logMsg.getItem() != null ){
			file.getLogs().add(logMsg.getItem());
		}		
		String json =  gson.toJson(file, LogFile.class);
		log.debug("LogManager addExistingLogs json="+json);
		return json;
	}
	
	/**
	 * Returns null unless free space on the data partition exceeds 2 * fileSize. With the default
	 * of 1,000,000, that means more than 2,000,000 bytes.
	 */
	private static File getLogFile(File parentDir, String channel, int backupSize, long fileSize){
		File fileToLog = null, leastUsedFile = null;
		long numFiles = 0;
		
		StatFs sfs = new StatFs(Environment.getDataDirectory().getPath()); 
		long spaceAvail = (long)sfs.getAvailableBlocks() * sfs.getBlockSize();
		
		if( spaceAvail > 2*fileSize){
			// we have enough space left for consistency
			File dirChannel = new File(parentDir.getAbsolutePath()+File.separator+channel);
			if(!dirChannel.exists()){
				dirChannel.mkdirs();
			}								
			File[]  files = dirChannel.listFiles();
			if(files != null && (numFiles = files.length) > 0){
				for(File f: files){
					// fileToLog ends as the last file in listFiles order with a positive
					// lastModified, which is not necessarily the newest. leastUsedFile is the
					// oldest by modification time.
					fileToLog = (f.lastModified() > 0 ? f : fileToLog);
					if(leastUsedFile == null){
						leastUsedFile = f;
					}else if (f.lastModified() < leastUsedFile.lastModified()){
						leastUsedFile = f;							
					}
				}
				// With the defaults and only ERROR_1.log.gz, once that file passes 1,000,000 bytes
				// numFiles is 1, which is below 2, so the next file is ERROR_2.log.gz.
				if(fileToLog.length() > fileSize){
					if(numFiles < backupSize){
						fileToLog = new File(dirChannel.getAbsolutePath()+File.separator+channel+FILE_SEPERATOR+(numFiles+1)+LOG_FILE_TYPE+".gz");
						log.debug("LogManager overwriting least used File="+fileToLog.getAbsolutePath());
					}else{						
						// When the backup count is reached, the oldest file by modification time
						// is deleted and reused. writeLogMessage then sees an empty file and
						// starts it afresh.
						leastUsedFile.delete();
						fileToLog = leastUsedFile;
					}			
				}
			}else{
				// In an empty channel directory numFiles is 0, so the first file is
				// channel_1.log.gz.
				fileToLog = new File(dirChannel.getAbsolutePath()+File.separator+channel+FILE_SEPERATOR+(numFiles+1)+LOG_FILE_TYPE+".gz");
				log.debug("LogManager writing new File="+fileToLog.getAbsolutePath());
			}				
		}	
		log.debug("LogManager writing logfile="+(fileToLog==null?null:fileToLog.getAbsolutePath()));
		return fileToLog;
	}	

	/**
	 * Each of these factories fixes the category to APP and the level to INFO, varying only the
	 * channel and where the header values come from.
	 */
	public static LogMessage createTemplateErrorAppLogMessage(String id, String alternateId, String manufacturer, String model, String desc) {
		return createTemplateLogMessage( id,alternateId, Channel.ERROR.name(), manufacturer, model, Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateErrorAppLogMessage(Context context, String desc) {
		return createTemplateLogMessage( context, Channel.ERROR.name(), Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateErrorAppLogMessage(String id, String desc) {
		return createTemplateLogMessage( id, null, Channel.ERROR.name(), null, null, Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateUsageAppLogMessage(Context context, String desc) {
		return createTemplateLogMessage( context, Channel.USAGE.name(), Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateUsageAppLogMessage(String id, String desc) {
		return createTemplateLogMessage( id, null, Channel.USAGE.name(), null, null, Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplatePerfAppLogMessage(Context context, String desc) {
		return createTemplateLogMessage( context, Channel.PERF.name(), Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplatePerfAppLogMessage(String id, String desc) {
		return createTemplateLogMessage( id, null, Channel.PERF.name(), null, null, Category.APP.name(), LogLevel.INFO, desc);
	}	
	
	public static LogMessage createTemplateAppLogInfoMessage(Context context, String channel, String desc) {
		return createTemplateLogMessage( context, channel, Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateAppLogInfoMessage(String id,String channel, String desc) {
		return createTemplateLogMessage(id, null, channel, null, null, Category.APP.name(), LogLevel.INFO, desc);
	}
	
	public static LogMessage createTemplateAppLogMessage(Context context, String channel, LogLevel level, String desc) {
		return createTemplateLogMessage( context, channel, Category.APP.name(), level, desc);
	}	
	
	public static LogMessage createTemplateAppLogMessage(String id, String channel, String manufacturer, String model,  LogLevel level, String desc) {
		return createTemplateLogMessage(id, null, channel, manufacturer, model, Category.APP.name(), level, desc);
	}
	
	public static LogMessage createTemplateLogMessage(Context context, String channel, String category, LogLevel level, String desc) {
		
		LogMessage logMsg = new LogMessage();

		// The header identity comes from Prefs built on the context; the String overloads instead
		// take explicit values, with null where a value is unknown.
		LogHeader header = new LogHeader(new Prefs(context), channel);
		
		logMsg.setHeader(header);
		
		LogItem item = createTemplateLogItem( category, level, desc);	
		
		logMsg.setItem(item);
		
		return logMsg;
	}
	
	public static LogMessage createTemplateLogMessage(String id, String alternateId, String channel, String manufacturer, String model, String category, LogLevel level, String desc) {
		
		LogMessage logMsg = new LogMessage();

		LogHeader header = new LogHeader(id,alternateId, channel, manufacturer, model);
		
		logMsg.setHeader(header);
		
		LogItem item = createTemplateLogItem( category, level, desc);	
		
		logMsg.setItem(item);
		
		return logMsg;
	}
	
	public static LogItem createTemplateAppInfoLogItem(String desc) {
		return createTemplateLogItem( Category.APP.name(), LogLevel.INFO, desc);	
	}
	
	public static LogItem createTemplateAppLogItem(LogLevel level, String desc) {
		return createTemplateLogItem(Category.APP.name(), level, desc);	
	}
	
	/**
	 * The timestamp is the creation time, not the later background write time, and it is what
	 * processRedundant compares.
	 */
	public static LogItem createTemplateLogItem(String category, LogLevel level, String desc) {
		
		LogItem logItem = new LogItem();
		logItem.setCategory(category);
		logItem.setLevel(level);
		LogDetail detail = new LogDetail();
		detail.setDesc(desc);
		logItem.setDetail(detail);
		logItem.setTimeStamp(new Date());
		return logItem;
	}
}
