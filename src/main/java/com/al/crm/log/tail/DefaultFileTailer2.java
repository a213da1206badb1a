/*
 * Polls a log file every two seconds and passes each new complete line to the registered handlers,
 * in batches of at most maxLineSize. One RandomAccessFile stays open for the whole run and is
 * placed at the file's end when opened, so earlier content is skipped. filePointer follows the
 * file's position and is compared with the file's length to detect growth or shrinking. An
 * IOException closes the file and ends the inner loop.
 */
package com.al.crm.log.tail;

import com.al.crm.log.appserverlog.AppServerLogCatcher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监控目标文件的变化
 */
public class DefaultFileTailer2 extends AbstractFileTailer {
	private static final Logger logger = LoggerFactory
			.getLogger(AppServerLogCatcher.class);

	public DefaultFileTailer2() {
	}
	
	public DefaultFileTailer2(String targetFileName) {
		super(targetFileName);
	}

	/**
	 * 监控目标文件的变化
	 */
	public void tail() {

		File _file = new File(targetFileName);
		long filePointer = 0;

		List<String> lineBuffer = new LinkedList<String>();

		do {
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(_file, "r");
				filePointer = _file.length();
				file.seek(filePointer);
				while (running) {

					long fileLength = _file.length();
					// A shorter file was truncated or replaced, so it is reopened and read from
					// its start.
					if (fileLength < filePointer) {
						file.close();
						file = new RandomAccessFile(_file, "r");
						filePointer = 0;
					} else if (fileLength > filePointer) {
						String line = null;
						// Reads to the last line whose line break is written.
						while ((line = readLine(file)) != null) {
							lineBuffer.add(line);

							if (lineBuffer.size() >= maxLineSize) {
								handleFileData(lineBuffer);
								lineBuffer.clear();
							}
						}
						if (!lineBuffer.isEmpty()) {
							handleFileData(lineBuffer);
							lineBuffer.clear();
						}
						// Records where readLine stopped, before any unfinished last line, so the
						// next length check compares against it.
						filePointer = file.getFilePointer();
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt stops tailing by clearing running.
						running = false;
					}

				}
			} catch (IOException e) {
				logger.error("Failed while read data from file {}",
						targetFileName, e);
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						logger.error("Failed to close file {}", targetFileName,
								e);
					}
					file = null;
				}
			}
			if (restart && running) {
				logger.info("Restarting in {}s", restartInterval);
				try {
					Thread.sleep(restartInterval * 1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				
			} else {
				logger.info("AppServerLogCatcher [logFile={}] exited!!!",
						targetFileName);
			}
		} while (restart && running);
	}

}
