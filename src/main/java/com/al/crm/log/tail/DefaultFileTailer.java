package com.al.crm.log.tail;

import com.al.crm.log.appserverlog.AppServerLogCatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFileTailer extends AbstractFileTailer {
	private static final Logger logger = LoggerFactory
			.getLogger(AppServerLogCatcher.class);

	public DefaultFileTailer() {
	}
	
	public DefaultFileTailer(String targetFileName) {
		super(targetFileName);
	}


	/**
	 * 监控目标文件的变化
	 */
	public void tail() {

		// The outer loop waits for the file and reopens it after an error. It repeats only while
		// restart is set.
		File _file = new File(targetFileName);
		do {
			// 等待文件出现
			if (!_file.exists()) {
				if (restart) {
					logger.info("{} not exists!!! retry after {}s",
							targetFileName, restartInterval);
					sleepNSeconds(restartInterval);
					continue;
				} else {
					logger.info("{} not exists!!!, AppServerLogCatcher exited!!!",
							targetFileName);
					break;
				}
			}

			BufferedReader reader = null;
			try {
				// Starts at the current end, so only data written after startup is handled.
				long filePointer = _file.length();
				reader = new BufferedReader(new FileReader(_file));
				// 跳过目标文件之前的数据
				reader.skip(getSkipWordLen(_file));
				while (running) {
					// 文件长度
					long fileLength = _file.length();
					// A shorter file was truncated or replaced, so reading starts again from its
					// beginning.
					if (fileLength < filePointer) {
						logger.info("{} is a new File !!!", targetFileName);
						reader.close();
						reader = new BufferedReader(new FileReader(_file));
						filePointer = 0;
					} else if (fileLength > filePointer) {
						char[] buffer = new char[1024];
						int readLen = -1;
						StringBuilder sb = new StringBuilder();
						// Drains everything readable now. The chunk is split on "\n", so a line
						// still being written arrives as two parts.
						while ((readLen = reader.read(buffer, 0, buffer.length)) > 0) {
							sb.append(buffer, 0, readLen);
						}
						if (sb.length() > 0) {
							handleFileData(Arrays.asList(sb.toString().split(
									"\n")));
							filePointer += sb.length();
						}

					}

					// Polls every 2 seconds; clearing running ends this loop within one poll.
					sleepNSeconds(2);
				}
			} catch (IOException e) {
				logger.error("Failed while read data from file {}",
						targetFileName, e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.error("Failed to close file {}", targetFileName,
								e);
					}
					reader = null;
				}
			}
			if (restart && running) {
				logger.info("Restarting in {}s", restartInterval);
				sleepNSeconds(restartInterval);
			} else {
				logger.info("AppServerLogCatcher [logFile={}] exited!!!",
						targetFileName);
			}
		} while (restart);
	}

	/**
	 * An interrupt ends the wait early and is cleared, so it does not stop tailing.
	 */
	private void sleepNSeconds(int nSeconds) {
		try {
			Thread.sleep(nSeconds * 1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Uses available() on a fresh stream as the amount to skip. On error it returns 0, so the
	 * whole file is read.
	 */
	private long getSkipWordLen(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return is.available();
		} catch (IOException e) {
			logger.error("Can't not open file[{}] to get file len!", file.getName(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("Can't not close file[{}]!", file.getName(), e);
				}
			}
		}
		return 0;
	}

}
