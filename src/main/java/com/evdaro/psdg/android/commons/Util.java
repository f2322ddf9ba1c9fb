package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class Util {
	private static long DEFAULT_EXPIRATION = 1000L * 60 * 60 * 24 * 30; /*milliseconds * seconds * minutes * hours * days : 30 days */
	public static final int HDPI = 1;
	public static final int XHDPI = 2;
	public static final int XXHDPI = 3;
	
	public static Logger log = Logger.getLogger(Util.class);

	public static boolean isNonEmptyString(String str) {
		return (str != null && !str.equals(""));
	}

	public static boolean isEmptyString(String str) {
		return (str == null || str.equals(""));
	}
	
	public static String resolveUrl(Context context, String url) {
		// Each token is replaced with replaceAll, so the build values are used as regex
		// replacement strings. The url must not be null.
		return url
				.replaceAll("%MANUFACTURER%", android.os.Build.MANUFACTURER)
				.replaceAll("%PACKAGE%", context.getPackageName())
				.replaceAll("%MODEL%", android.os.Build.MODEL)
				.replaceAll("%ID%", android.os.Build.ID);
	}

	/**
	 * Parses the expiration date in milliseconds; defaults to now + DEFAULT_EXPIRATION
	 */
	public static long parseExpirationDate(String exp) {
		// Null and "0" both keep the default of now plus 30 days, so "0" means "no expiration
		// given" rather than the epoch.
		long expiration = System.currentTimeMillis() + DEFAULT_EXPIRATION;
		if (exp != null && !exp.equals("0")) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");
			ParsePosition pos = new ParsePosition(0);
			try {
				// With a ParsePosition, parse returns null on text it cannot read instead of
				// throwing, so unreadable input also keeps the default.
				Date expirationDate = formatter.parse(exp, pos);
				if (expirationDate != null) {
					expiration = expirationDate.getTime();
					log.debug("Expiration date: " + expirationDate.toString());
				}
			} catch (IllegalArgumentException ex) {
				log.error("Failed to parse expiration date " + exp);
			}
		}
		return expiration;
	}
	
	public static int getVersionCode(Context context) {
		int v = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
				context.getPackageName(), 0);
			v = info.versionCode;
		} catch (Exception ex) {
			log.error("Error checking version...", ex);
		}
		return v;		
	}

	public static String formatDate(Date d) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz");
		return formatter.format(d);
	}
	
	/*
	 * Returns the device's default density for scaling to images layout properly on
	 * any target device (e.g HDPI, XHDPI, XXHDPI)
	 */
	public static int getTargetDeviceDensity(Context context){
		
		// The cast truncates, so density 1.5 gives 1, 2.0 gives 2 and 3.0 gives 3. These match
		// HDPI, XHDPI and XXHDPI, and any fractional density rounds down.
		return (int)context.getResources().getDisplayMetrics().density; //setting this to default density for scaling
	}
	
	public static boolean isAirplaneMode(Context me){
		boolean isEnabled = Settings.System.getInt(
	    me.getContentResolver(), 
	    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		return isEnabled;
	}
	
	public static void setAirplaneMode(Context me, boolean isEnabled){
		try{
		    // Below API 17 the setting can be written directly, followed by the change broadcast.
		    // From 17 on, only the settings screen is opened, so isEnabled is not applied.
		    if (android.os.Build.VERSION.SDK_INT < 17) { //deprecated api
		       Settings.System.putInt(
		    	me.getContentResolver(), 
		           Settings.System.AIRPLANE_MODE_ON, 
		           isEnabled ? 1 : 0);
		    
			   Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			   intent.putExtra("state", isEnabled);
			   me.sendBroadcast(intent);
		    }else{
		    	//OK go throw the GUI for now 
			    //to make call with the setting enabled/disabled
		    	me.startActivity(new Intent(Settings.ACTION_SETTINGS));
		    }
		    // Gives the change a moment to take effect before callers read the state again.
		    // Interruption and other failures are only logged.
		    Thread.sleep(500);
		}
		catch(Exception ex){
			log.debug(ex.getMessage(), ex);
		}			
	}

	
  // shift the next scheduled time to off-hours
  public static long findOffHoursTime(long when) {
    // potentially shift to overnight
    log.debug("Potential scheduling in " + 
        (when - System.currentTimeMillis()) / (1000 * 60) + " min");
    try {
      // The calendar uses the device's default zone, so the hour test and the new hour are local.
      // The Chicago zone on dfm affects only the logged text.
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(when);
      DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      dfm.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
      log.debug("Current scheduled time: " + 
                     dfm.format(cal.getTime())); 
      int curScheduledHour = cal.get(Calendar.HOUR_OF_DAY);
      // Only hours 7 through 20 are moved. Times already between 21:00 and 06:59 are returned
      // unchanged.
      if (curScheduledHour < 21 && 
          curScheduledHour > 6) {
        // choose between night and evening
        int seed = new Random().nextInt(10);
        if (seed < 7) {    // 70% chance of night scheduling
          // set to night - tomorrow's date, hour between 0 and 6 am
          cal.add(Calendar.DAY_OF_MONTH, 1);
          // Seed 0..6 becomes the hour on the next day, so night runs fall between 00:xx and
          // 06:xx.
          cal.set(Calendar.HOUR_OF_DAY, seed);
          cal.set(Calendar.MINUTE, getRandomMinute());
        } else {
          // set to evening - today's date, hour between 21 and 23
          cal.set(Calendar.HOUR_OF_DAY, (seed + 14));
          cal.set(Calendar.MINUTE, getRandomMinute());
        }
        log.debug("New scheduled time: " + 
               dfm.format(cal.getTime()) + " Seed: " + seed);
        when = cal.getTimeInMillis();
      } 
    } catch (RuntimeException e) {
      log.error("Failed to rechedule for off hours", e);
    }
    return when;
  }  
  
  // get a random minute value between 1 and 59
  public static int getRandomMinute() {
    // Math.random() is in [0, 1), so the result is always 1..59 and never 0.
    int minute = (int) ((Math.random() * 59) + 1);
    return minute;
  }
  
  /**
   * For example, "a?x=1" with "y=2" gives "a?x=1&y=2", and "a" gives "a?y=2". The parameter is
   * appended as given, with no encoding.
   */
  public static String appendToUrl(String url, String parameter) {
    StringBuilder result = new StringBuilder(url);
    result
        .append(url.contains("?") ? '&' : '?')
        .append(parameter);
    return result.toString();
  }

  public static void copy(File src, File dest, int chunkSize) throws IOException {
    // A directory destination receives a file with the source's name inside it.
    if (dest.isDirectory()) {
      dest = new File(dest, src.getName());
    }
    
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dest);

    byte[] buf = new byte[chunkSize];
    int len;
    // read returns -1 at end of file, which ends the loop. A zero-length read would also stop it.
    while ((len = in.read(buf)) > 0){
      out.write(buf, 0, len);
    }
      
    // The streams are closed only when the copy succeeds. An IOException leaves them to be
    // reclaimed later.
    in.close();
    out.close();
  }

  public static void copy(File src, File dst) throws IOException {
    copy(src, dst, 1024);
  }

  public static void deleteRecursive(File target) {
    // Children are removed first because a directory must be empty before delete succeeds. Failed
    // deletes are silent.
    if (target.isDirectory()) {
      String children[] = target.list();
      for (String element: children) {
        deleteRecursive(new File(target, element));
      }
      target.delete();              
    } else {
      if (target.exists()) target.delete();
    }
  }

  public static void copyDirectory(File source, File target) throws IOException {
    if (!target.isDirectory()) target.mkdirs();
    // The second check catches a failed mkdirs, and also a target that already exists as a plain
    // file.
    if (!target.isDirectory()) throw new IOException("Cannot copy " + source.toString() + " to " + target.toString() + ": cannot mkdirs()");

    if (source.isDirectory()) {
      String children[] = source.list();
      for (String element: children) {
        File child = new File(source, element);
        File dest = new File(target, element);
        if (child.isDirectory()) {
          Util.copyDirectory(child, dest);
        } else {
          Util.copy(child, dest);
        }
      }
    } else {
      // A plain-file source is copied into the target directory under its own name.
      File dest = new File(target, source.getName());
      Util.copy(source, dest);
    }        
  }

  /**
   * Rebuilds code points from the string's bytes in the platform default charset, read as UTF-8
   * lead and continuation bytes, and writes each non-ASCII one as a decimal entity. For example
   * "é" is bytes C3 A9, which gives (0x03 * 0x40) + 0x29 = 233, so the output is "&#233;". ASCII
   * bytes pass through unchanged.
   */
  public static String convertToHtmlEntities(String str) {
    String result = str;
    try {
      StringBuilder builder = new StringBuilder(str.length() * 2);
      byte[] bytes = str.getBytes();
      int len = bytes.length;

      for (int x = 0; x < len; ++x) {
        int value = unsignedValue(bytes[x]);
        char c = (char) bytes[x];
        if (value < 128) {
            builder.append(c);
        } else if (value >= 192) {
            if (value < 224) {
                // Each length check makes sure enough bytes remain for the sequence. If they do
                // not, the lead byte is appended on its own, cast to char.
                if (x + 1 < len) {
                    builder.append("&#");
                    // Two-byte form: the 5 low bits of the lead byte, then 6 bits from the next
                    // byte.
                    builder.append(((value & 0x1F) * 0x40) + (unsignedValue(bytes[++x]) & 0x3F));
                    builder.append(';');
                } else builder.append(c);
            } else if (value < 240) {
                if (x + 2 < len) {
                    builder.append("&#");
                    // Three-byte form: 4 + 6 + 6 bits. Each ++x consumes one continuation byte, so
                    // the loop resumes after the whole sequence.
                    builder.append((((value & 0x0F) * 0x1000) + ((unsignedValue(bytes[++x]) & 0x3F) * 0x40)) + (unsignedValue(bytes[++x]) & 0x3F));
                    builder.append(';');
                } else builder.append(c);
            } else if (value < 248) {
                if (x + 3 < len) {
                    builder.append("&#");
                    // Four-byte form: 3 + 6 + 6 + 6 bits.
                    builder.append(((((value & 0x07) * 0x40000)
                                        + ((unsignedValue(bytes[++x]) & 0x3F) * 0x1000))
                                    + ((unsignedValue(bytes[++x]) & 0x3F) * 0x40))
                                + (unsignedValue(bytes[++x]) & 0x3F));
                    builder.append(';');
                } else builder.append(c);
            } else builder.append(c);
        } //else ignore
      }
      result = builder.toString();
    } catch (Throwable t) {
      log.error("Cannot decode '" + str + "'", t);
    }
    return result;
  }

  /**
   * Maps a signed byte to 0..255, so -61 becomes 195, the 0xC3 lead byte.
   */
  private static int unsignedValue(byte b) {
    int intValue = b;
    if (intValue < 0) intValue = 256 + intValue;
    return intValue;
  }
  
  /**
   * This method will determine what the network type currently being used is on the device.
   * Valid network types are Wi-Fi, 4G, 3G, Airplane mode and Off; any other network
   * is reported by its type name.
   * 
   * @return The display string for the active network.
   */
  public static String getActiveNetworkString(Context context) {
	  ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
	  String networkString;
	  
	  // Airplane mode is tested before the active network, so it takes priority even if a network
	  // is still reported.
	  if(isAirplaneMode(context)) {
		  networkString = context.getString(R.string.network_airplane);
	  } else if(networkInfo == null) {
		  networkString = context.getString(R.string.network_off);
	  } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
		  networkString = context.getString(R.string.network_4g);
	  } else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // either 3G or LTE.
		  // On mobile data, only LTE counts as 4G. Every other mobile subtype is reported as 3G.
		  if(networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
			  networkString = context.getString(R.string.network_4g);
		  } else {
			  networkString = context.getString(R.string.network_3g);
		  }
	  } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		  networkString = context.getString(R.string.network_wifi);
	  } else {
		  // Any other type, such as Ethernet or Bluetooth, uses the platform's type name, which is
		  // not localized.
		  networkString = networkInfo.getTypeName();
	  }
	  
	  return networkString;
  }
  
  /**
   * This function determines whether or not the current network is roaming.
   * 
   * @param context Context- An Android Context
   * @return True if the network connection on the device is roaming, false otherwise.
   */
  public static boolean isRoaming(Context context) {
	  ConnectivityManager cm = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo ni = cm.getActiveNetworkInfo();
	  return ni != null ? ni.isRoaming() : false;
  }

  /**
   * Get the Sprint installer version.
   * @return The Sprint installer version code, or 0 if it is not installed.
   */
  public static int getSprintInstallerVersion(Context context) {
	  int version = 0;
	  String sprintPackage = "com.evdaro.ce.updater";
	  PackageManager packMgr = context.getPackageManager();
	  PackageInfo packInfo = null;
	  
	  try {
		  // A missing package leaves packInfo null, so the result is 0.
		  packInfo = packMgr.getPackageInfo(sprintPackage, 0);
	  } catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace();
	  }
	  
	  if(packInfo != null) {
		  version = packInfo.versionCode;
	  }
	  return version;
  }

  /**
   * Is the installed Sprint installer version 3000 or later?
   * @return True if it's the latest version installed, false if it's not.
   */
  public static boolean isLatestSprintInstallerInstalled(Context context) {
	  // Versions 3000 to 3099 count as both latest here and deprecated below. An absent installer
	  // (0) is deprecated but not latest.
	  return Util.getSprintInstallerVersion(context) >= 3000 ? true : false;
  }

  /**
   * Is the installed Sprint installer older than version 3100?
   * @return True if it's the deprecated version, false if it's not.
   */
  public static boolean isSprintInstallerDeprecated(Context context) {
	  return Util.getSprintInstallerVersion(context) < 3100 ? true : false;
  }
}
