package com.al.crm.log.tail;

import com.al.crm.log.appserverlog.AppServerLogCatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
		// restart and running are set.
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
				FileInputStream in = new FileInputStream(_file);
				reader = new BufferedReader(new InputStreamReader(in));
				// 跳过目标文件之前的数据
				in.skip(getSkipWordLen(_file));
				// Text after the last line break is a line still being written; it waits for the next
				// poll.
				StringBuilder sb = new StringBuilder();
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
						sb.setLength(0);
					} else if (fileLength > filePointer) {
						char[] buffer = new char[1024];
						int readLen = -1;
						int readFrom = sb.length();
						// Drains everything readable now; its complete lines are split on "\n".
						while ((readLen = reader.read(buffer, 0, buffer.length)) > 0) {
							sb.append(buffer, 0, readLen);
						}
						// filePointer counts bytes, as the file's length does.
						filePointer += sb.substring(readFrom).getBytes().length;
						int lineEnd = sb.lastIndexOf("\n");
						if (lineEnd >= 0) {
							handleFileData(Arrays.asList(sb.substring(0, lineEnd + 1).split(
									"\n")));
							sb.delete(0, lineEnd + 1);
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
		} while (restart && running);
	}

	/**
	 * An interrupt ends the wait early and stops tailing.
	 */
	private void sleepNSeconds(int nSeconds) {
		try {
			Thread.sleep(nSeconds * 1000);
		} catch (InterruptedException e) {
			running = false;
		}
	}

	/**
	 * Uses the file's size in bytes, read through a fresh stream, as the amount to skip. On error it
	 * returns 0, so the whole file is read.
	 */
	private long getSkipWordLen(File file) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			return is.getChannel().size();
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
