/*
 * Polls a log file every two seconds and passes each new complete line to the registered handlers,
 * in batches of at most maxLineSize. On each poll it opens the file with RandomAccessFile, seeks
 * to the byte offset filePointer, reads lines through readLine, and closes the file again.
 * filePointer is therefore the only state kept between polls. Tailing starts at the file's current
 * end, so content written before it starts is skipped.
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
public class DefaultFileTailer1 extends AbstractFileTailer {
	private static final Logger logger = LoggerFactory
			.getLogger(AppServerLogCatcher.class);

	public DefaultFileTailer1(String targetFileName) {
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
			// Starting at the current length skips whatever the file already holds.
			filePointer = _file.length();

			while (running) {
				long fileLength = _file.length();
				// A shorter file was truncated or replaced, so it is read again from its start.
				if (fileLength < filePointer) {

					filePointer = 0;
				} else if (fileLength > filePointer) {

					RandomAccessFile file = null;
					try {
						file = new RandomAccessFile(_file, "r");
						file.seek(filePointer);
						String line = null;
						// Reads to the last line whose line break is written.
						while ((line = readLine(file)) != null) {
							lineBuffer.add(line);

							if (lineBuffer.size() >= maxLineSize) {
								handleFileData(lineBuffer);
								lineBuffer.clear();
								// Moving the pointer after each full batch means a later read
								// error does not send the handled lines again.
								filePointer = file.getFilePointer();
							}
						}
						if (!lineBuffer.isEmpty()) {
							handleFileData(lineBuffer);
							lineBuffer.clear();
						}
						filePointer = file.getFilePointer();
					} catch (Exception e) {
						logger.error("Failed while read data from file {}",
								targetFileName, e);
						// Lines not yet handled are read again from filePointer.
						lineBuffer.clear();
					} finally {
						if (file != null) {
							try {
								file.close();
							} catch (IOException e) {
								logger.error("Failed to close file {}",
										targetFileName, e);
							}
							file = null;
						}
					}
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt stops tailing by clearing running.
					running = false;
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
