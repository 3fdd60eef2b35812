/*
 * Sets up log4j the first time a logger is requested, writing DEBUG-level and above output to a
 * file under the app data directory's log folder. Before that it deletes log files older than
 * thirty days. Later calls only return the named logger. getCurrentLogFile returns the chosen file
 * name, which stays empty until setup succeeds.
 */
package com.dranodor.log;

import com.dranodor.core.preferences.AppPaths;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JLogger{
	/**
	 * Read once when the class initializes, so AppPaths must already hold the data directory
	 * before JLogger is first used.
	 */
	private static String path = AppPaths.getAppDataDir();
	private static String logDir = "/log/";

	private static String currentLogFile = "";
	
	private static boolean configured = false;

	private static Logger logger = null;

	public static Logger getLogger(String targetPackage){
		if(!configured){
			configure();
		}
		logger = Logger.getLogger(targetPackage);
		return logger;
	}
	
	private static void configure(){
		try{

			final LogConfigurator logConfigurator = new LogConfigurator();

			// mkdirs returns false when the folder already exists or cannot be created, so pruning
			// runs only in that case.
			boolean logDirExist = new File(path + logDir).mkdirs();

			if (!logDirExist){
				//Clear old log files
				File temp = new File(path + logDir);
				String [] logNames = temp.list();
				long currentDate = new Date().getTime();
				
				//Delete all files older than 30 days
				if (logNames != null){
					for (String logName : logNames){
						File cur = new File(path + logDir + logName);
						// The long cast makes the product 30 days = 2,592,000,000 ms, which is
						// larger than the int range.
						if(currentDate - cur.lastModified() > (long)30*24*60*60*1000){
							cur.delete();
						}
					}
				}
			}

			//Configure log4j
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
			// The minute-level pattern means two configurations in the same minute pick the same
			// file name.
			currentLogFile = sdf.format(d);
			currentLogFile += ".jlog";
			logConfigurator.setFileName(path + logDir + currentLogFile);
			logConfigurator.setMaxFileSize(1024 * 1024 * 20);
			logConfigurator.setMaxBackupSize(20);
			logConfigurator.setRootLevel(Level.DEBUG);
			logConfigurator.setFilePattern("%d{dd-MM HH:mm:ss.SSS}: %p/%C{1}(666): %m%n");
			logConfigurator.configure();
			
			// Set only after configure() completes; if it throws, the flag stays false and the
			// next getLogger tries again.
			configured = true;
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getCurrentLogFile(){
		return currentLogFile;
	}
}
