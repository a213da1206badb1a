/*
 * Runs an injected tailer's tail loop on a background thread, for one log file, but only when a
 * lock file can be taken for that file. start replaces the server-name placeholder in the path,
 * takes the lock, points the tailer at the resolved path and starts the thread. stop releases the
 * lock and ends that thread. Both logFile and fileTailer must be set before start.
 */
package com.al.crm.log.appserverlog;

import com.al.crm.log.tail.AbstractFileTailer;
import com.al.crm.log.util.SimpleFileLock;
import com.linkage.crm.csb.util.AppServerUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppServerLogCatcher {
	private static final Logger logger = LoggerFactory.getLogger(AppServerLogCatcher.class);

	private String logFile = null;
	
	private Thread catcherThread = null;
	
	private SimpleFileLock fileLock = null;
	
	private AbstractFileTailer fileTailer = null;
	
	public void start() throws IOException {
		if(logFile == null) {
			throw new IllegalArgumentException("logFile can't be null!!!");
		}
		String serverName = AppServerUtil.getAppServerInstanceName();
		logFile = logFile.replaceAll("\\$\\{APP_SERVER_NAME\\}", serverName);
		logger.info("AppServerLogCatcher[logFile={}] starting...", logFile);
		
		//锁文件名：服务器名 + 日志文件路径的hashCode + .lock
		fileLock = new SimpleFileLock(this.getFileLockName(serverName, logFile));
 		try {
			// When the lock is refused or throws, start returns quietly and no thread is created,
			// so the catcher stays idle.
			if(!fileLock.lock()) {
				logger.warn("Can't get lock of {}!, maybe other server has lock it!!", fileLock.getLockFileName());
				return;
			}
 		} catch (Exception e) {
 			logger.error("Can't get lock of {}!, maybe other server has lock it!! err msg:{}", fileLock.getLockFileName(), e.getMessage());
 			return;
		}
 		
 		fileTailer.setTargetFileName(logFile);
		
		catcherThread = new Thread(new Runnable() {
			
			public void run() {
				fileTailer.tail();
			}
			
		});
		catcherThread.start();
		logger.info("AppServerLogCatcher[logDir={}] started!!!", logFile);
	}
	
	private String getFileLockName(String serverName, String fileName) {
		// The path's hash code is appended to the server name as a signed decimal: server "srv1"
		// and hash -123 give "srv1-123.lock".
		return serverName + fileName.hashCode() + ".lock";
	}
	
	public void stop() {
		if(fileLock != null) {
			fileLock.unlock();
		}
		
		if(catcherThread != null) {
			// The tailer ends its loop once running is cleared; the interrupt cuts its sleep short.
			fileTailer.setRunning(false);
			catcherThread.interrupt();
		}
	}
	
	public String getLogFile() {
		return logFile;
	}


	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}
	
	
	public void setFileTailer(AbstractFileTailer fileTailer) {
		this.fileTailer = fileTailer;
	}
	
	public AbstractFileTailer getFileTailer() {
		return fileTailer;
	}
	
}
