/*
 * Follows a log file by reading it directly on a background thread, starting from the file's size
 * when each read pass begins, and sends new records to logSender. A record is a non-blank line
 * that doesn't start with a space or tab, together with the indented or blank lines after it.
 * Records are kept or dropped by an optional regex on their first line, gathered into a batch and
 * sent as one newline-joined message. start reads only if it gets a lock file named from the
 * server name and path. stop releases that lock and interrupts the thread. After an error, a new
 * pass begins after restartInterval seconds while restart is set.
 */
package com.al.crm.log.appserverlog;

import com.al.crm.log.sender.ILogSender;
import com.al.crm.log.util.SimpleFileLock;
import com.linkage.crm.csb.util.AppServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppServerLogCatcher2 {
	private static final Logger logger = LoggerFactory.getLogger(AppServerLogCatcher2.class);

	private String logFile = null;
	
	private boolean restart = true;
	
	private int restartInterval = 10;
	
	private int bufferSize = 50;
	
	private String sysCode = null;
	
	private String logType = "appSvrLog";
	
	/**
	 * No sender is created by default, so one must be set before lines arrive; any exception while
	 * sending is only logged and that batch is lost.
	 */
	private ILogSender logSender = null;
	
	private Thread catcherThread = null;
	
	private String passedRegx = null;
	
	/**
	 * Compiled from passedRegx on first use and then reused.
	 */
	private Pattern passedPattern = null;
	
	private List<String> passedFilters = null;
	
	private List<String> notPassedFilters = null;
	
	private String serverName = null;
	
	private SimpleFileLock fileLock = null;
	
	public void start() throws IOException {
		if(logFile == null) {
			throw new IllegalArgumentException("logFile can't be null!!!");
		}
		// The instance name replaces each "${APP_SERVER_NAME}" in the path before the lock name is
		// built from it, so the lock follows the resolved path.
		logFile = logFile.replaceAll("\\$\\{APP_SERVER_NAME\\}", AppServerUtil.getAppServerInstanceName());
		logger.info("AppServerLogCatcher[logFile={}] starting...", logFile);
		
		//锁文件名：服务器名 + 日志文件路径的hashCode + .lock
		serverName = AppServerUtil.getAppServerInstanceName();
		fileLock = new SimpleFileLock(this.getFileLockName(serverName, logFile));
 		// If the lock is not granted, start returns and no reader thread is created.
 		if(!fileLock.lock()) {
 			logger.warn("Can't get lock of {}!, maybe other server has lock it!!", fileLock.getLockFileName());
 			return;
 		}
		
		catcherThread = new Thread(new Runnable() {
			
			public void run() {
				do {
					File file = new File(logFile);
					if(!file.exists()) {
						if(restart) {
							logger.info("{} not exists!!! retry after {}s", logFile, restartInterval);
							try {Thread.sleep(restartInterval * 1000);} catch(InterruptedException e) {Thread.currentThread().interrupt();}
						}
						else {
							logger.info("{} not exists!!!, AppServerLogCatcher exited!!!", logFile);
						}
						// continue jumps to the loop condition: with restart off, a missing file
						// ends the thread; with restart on, the existence check repeats after each
						// pause.
						continue;
					}
					
					// Each pass, including one after an error, starts from the file's current end,
					// so lines written between passes are not read.
					long skipWords = this.getSkipWordLen(file);
					
					BufferedReader reader = null;
					List<String> theSameBatch = new LinkedList<String>();
					// Continuation lines before the first record read belong to no record seen.
					boolean recordPassed = passedRegx == null;
					try {
						FileInputStream in = new FileInputStream(file);
						reader = new BufferedReader(new InputStreamReader(in));
						//跳过文件中已有的内容，只采集新写入的日志
						in.skip(skipWords);
						
						String line = null;
						while(true) {
							line = reader.readLine();
							if(line == null) { //当文件数据全部读取完毕以后，发送缓存的日志
								if(!theSameBatch.isEmpty()) {
									sendLog(theSameBatch);
									theSameBatch.clear();
								}
								// At end of file, pending lines are sent first so a record is not
								// held back while the file is idle. A file now shorter than what was
								// read was truncated or replaced, and is read again from its start.
								// The file is then polled once per second.
								if(file.length() < in.getChannel().position()) {
									reader.close();
									in = new FileInputStream(file);
									reader = new BufferedReader(new InputStreamReader(in));
								}
								Thread.sleep(1000);
								continue;
							}
							
							//空行或以制表符、空格开头的行视为上一条日志的续行（如异常堆栈）
							if(line.isEmpty() || line.charAt(0) == '\t' || line.charAt(0) == ' ') {
								if(recordPassed) {
									theSameBatch.add(line);
								}
								continue;
							}
							
							// The filter runs on a record's first line; its continuation lines are
							// kept or dropped with it.
							recordPassed = isPassed(line);
							if(!recordPassed) {
								continue;
							}
							
							//缓存超过bufferSize时先将其发送
							if(!theSameBatch.isEmpty() && theSameBatch.size() > bufferSize) {
								sendLog(theSameBatch);
								theSameBatch.clear();
							}
							
							theSameBatch.add(line);
						}
					} catch (Exception e) {
						logger.error("Failed while read data from file {}", logFile, e);
						//如果是调用interrupt引起的，发送缓存的日志并恢复中断状态
						if(e instanceof InterruptedException) {
							// Only the InterruptedException path sends the pending batch; after
							// other errors it is dropped, since the next pass starts a new list.
							sendLog(theSameBatch);
							Thread.currentThread().interrupt();
						}
					} finally {
						if(reader != null) {
							try { 
								reader.close();
							} 
							catch(IOException ex) {
								logger.error("Failed to close reader for AppServerLogCatcher", ex);
							}
						}
					}
					
					// An interrupt, as stop sends, ends the thread.
					if(restart && !Thread.currentThread().isInterrupted()) {
						logger.info("Restarting in {}s", restartInterval);
						try {Thread.sleep(restartInterval * 1000);} catch(InterruptedException e) {Thread.currentThread().interrupt();}
					}
					else {
						logger.info("AppServerLogCatcher [logFile={}] exited!!!", logFile);
					}
				} while(restart && !Thread.currentThread().isInterrupted());
			}
			
			private long getSkipWordLen(File file) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					// Returns the size in bytes through the channel; if the file can't be opened
					// it returns 0, so that pass reads the whole file from its start.
					return is.getChannel().size();
				} catch (IOException e) {
					logger.error("Can't not open file[{}] to get file len!", logFile, e);
				} finally {
					if(is != null) {
						try {
							is.close();
						} catch (IOException e) {
							logger.error("Can't not close file[{}]!", logFile, e);
						}
					}
				}
				return 0L;
			}
		});
		catcherThread.start();
		logger.info("AppServerLogCatcher[logDir={}] started!!!", logFile);
	}
	
	private String getFileLockName(String serverName, String fileName) {
		// For server "srv1" and a path hash of 42 the name is "srv142.lock"; a negative hash adds
		// a minus sign.
		return serverName + fileName.hashCode() + ".lock";
	}
	
	/**
	 * The lock is released first, then the reader thread is interrupted. The interrupt reaches its
	 * once-per-second sleep, which sends the pending lines; then the thread ends.
	 */
	public void stop() {
		if(fileLock != null) {
			fileLock.unlock();
		}
		
		if(catcherThread != null) {
			catcherThread.interrupt();
		}
	}
	
	private boolean isPassed(String logData) {
		if(passedRegx == null) {
			return true;
		}
		if(passedPattern == null) {
			passedPattern = Pattern.compile(passedRegx);
		}
		Matcher m = passedPattern.matcher(logData);
		// find looks for a match anywhere in the line, so a regex such as ERROR passes any line
		// that contains that word.
		boolean isFind = m.find();
		logger.debug("logData={}, isPassed={}", logData, isFind);
		return isFind;
	}
	
	private void sendLog(List<String> logData) {
		if(logData == null || logData.isEmpty()) {
			return;
		}
		
		//1.整合大的content字符串
		StringBuilder buffer = new StringBuilder();
		// Each line, including the last, ends with "\n", so the two lines "a" and "b" become
		// "a\nb\n".
		for(String line : logData) {
			buffer.append(line);
			buffer.append("\n");
		}
		
		//2.构造消息对象
		Map<String, Object> logObj = this.buildLogObj(buffer.toString());
		//3.调用sender发送日志
		try {
			logSender.sendLog(logType, logObj);
		} catch (Exception e) {
			//for ignore!!!
			logger.error("Failed to send log!!!", e);
		}
	}
	
	/**
	 * 构造日志对象
	 * @param logData
	 * @return
	 */
	private Map<String, Object> buildLogObj(Object logData) {
		// The map carries sysCode only when it is set, then the host name, the instance name, the
		// current time in epoch milliseconds, and the joined text as message.
		Map<String, Object> logObj = new HashMap<String, Object>();
		if(sysCode != null) {
			logObj.put("sysCode", sysCode);
		}
		logObj.put("host", AppServerUtil.getHostName());
		logObj.put("server", AppServerUtil.getAppServerInstanceName());
		logObj.put("timeStamp", System.currentTimeMillis());
		logObj.put("message", logData);
		return logObj;
	}
	
	
	
	public void setRestart(boolean restart) {
		this.restart = restart;
	}
	
	public int getRestartInterval() {
		return restartInterval;
	}

	public void setRestartInterval(int restartInterval) {
		this.restartInterval = restartInterval;
	}
	
	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
	
	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	/**
	 * @return the logSender
	 */
	public ILogSender getLogSender() {
		return logSender;
	}

	/**
	 * @param logSender the logSender to set
	 */
	public void setLogSender(ILogSender logSender) {
		this.logSender = logSender;
	}

	/**
	 * @return the passedRegx
	 */
	public String getPassedRegx() {
		return passedRegx;
	}

	/**
	 * @param passedRegx the passedRegx to set
	 */
	public void setPassedRegx(String passedRegx) {
		this.passedRegx = passedRegx;
	}

	/**
	 * set the bufferSize
	 * @param bufferSize
	 */
	public void setBufferSize(int bufferSize) {
		// With 0, every new record first sends the batch before it, so each record goes out alone
		// with its continuation lines.
		this.bufferSize = bufferSize;
	}
	
	/**
	 * get the bufferSize
	 * @return
	 */
	public int getBufferSize() {
		return this.bufferSize;
	}

}
