/*
 * Appends timestamped lines to a log file under /app_log/ in external storage. This happens only
 * when the SD-card debug flag is enabled at class load; otherwise every public method returns at
 * once. write() opens a new file when none is open or the current one has reached 2 MiB. A
 * 60-second timer closes the file after a minute without writes, and the next write opens a fresh
 * file.
 */
package com.talbemex.hyuvms.util;

import android.os.Environment;
import android.os.SystemClock;

import com.talbemex.hyuvms.common.constant.DebugFlags.DebugFlag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FileLogger {
	private static final boolean logToSdcard = DebugFlag.PRINT_APP_LOG_TO_SDCARD.isEnabled();
	/**
	 * The counter goes into each file name, so two files opened in the same second differ, e.g.
	 * "…_APP_LOG_0.txt" then "…_APP_LOG_1.txt". It is static and keeps counting for the life of
	 * the process.
	 */
	private static int fileCounter = 0;
	
	private File logFile;
	private BufferedWriter writer;
	/**
	 * SimpleDateFormat is not thread-safe; both formats are used only inside synchronized methods.
	 */
	private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.SIMPLIFIED_CHINESE);
	private SimpleDateFormat lineFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:SSS]", Locale.SIMPLIFIED_CHINESE);
	
	/**
	 * Volatile because the timer thread reads it outside the lock.
	 */
	private volatile long lastWriteTime = SystemClock.elapsedRealtime();
	
	private Timer timer;
	private TimerTask flushTask;
	
	private static volatile FileLogger instance = null;
	
	private FileLogger() {
		
	}
	
	public static FileLogger getInstance() {
		// Double-checked locking; it relies on instance being volatile.
		if (instance == null) {
			synchronized (FileLogger.class) {
				if (instance == null) {
					instance = new FileLogger();
				}
			}
		}
		return instance;
	}
	
	private synchronized boolean openFile() {
		if (!logToSdcard) {
			return false;
		}
		// Closing first releases the previous writer and cancels the timer, so rolling to a new
		// file never leaks them. The timer is then recreated below.
		close();
		try {
			//APP日志保存路徑：/sdcard/app_log/
			String appLogDirectory = Environment.getExternalStorageDirectory().getPath() + "/app_log/";
	
			logFile = new File(appLogDirectory, buildFileName());
			
			if (!logFile.exists()) {
				//建立資料夾
				if (!AppPaths.createDirectory(appLogDirectory)) {
					return false;
				}
			}
			
			// Append mode keeps existing content if a file with the same name already exists.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			
			if (timer == null) {
				timer = new Timer();
				flushTask = new TimerTask() {
					@Override
					public void run() {
						// The task closes the file once 60000 ms pass without a write. close()
						// also cancels this timer, so no checks run until the next write reopens a
						// file.
						if (SystemClock.elapsedRealtime() - lastWriteTime > 60000) {
							close();
						}
					}
				};
				timer.schedule(flushTask, 0, 60000);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Logger.debug("CustomLogWriterToSD", "创建文件成功，并开始写入...");
		return true;
	}
	
	private String buildFileName() {
		return fileNameFormat.format(new Date()) + "_APP_LOG_" 
				+ fileCounter++ + ".txt";
	}
	
	public synchronized void write(String message) {
		if (!logToSdcard) {
			return;
		}
		
		// The limit is 2 * 1024 * 1024 = 2,097,152 bytes. It is checked before writing, so a file
		// can exceed it by one line.
		if (logFile == null || writer == null || logFile.length() >= 2 * 1024 * 1024) {
			if (!openFile()) {
				return;
			}
		}

		try {
			writer.write(lineFormat.format(new Date()) + message);
			writer.newLine();
			// Flushing every line keeps logFile.length() accurate for the size check above.
			writer.flush();
			Logger.debug("CustomLogWriterToSD", "写入成功：" + message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Updated even when the write threw, so a failing writer still delays the idle close.
		lastWriteTime = SystemClock.elapsedRealtime();
	}
	
	public synchronized void close() {
		if (!logToSdcard) {
			return;
		}
		
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
			logFile = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (timer != null) {
			flushTask.cancel();
			flushTask = null;
			timer.cancel();
			timer = null;
		}
		Logger.debug("CustomLogWriterToSD", "文件写入关闭成功...");
	}
}
