/*
 * Sends the new lines of a log file to a sender by running the external tail -F command and
 * reading its output on a background thread. Lines are gathered into batches of batchCount. Each
 * batch is wrapped in a message map carrying host identity and time, then handed to logSender
 * under logType. Whenever the tail output ends, the leftover lines are sent and the process is
 * destroyed. While restart is set, the command is then run again after restartInterval seconds.
 */
package com.al.crm.log.appserverlog;

import com.al.crm.log.sender.ILogSender;
import com.al.crm.log.sender.impl.DefaultLogSender;
import com.linkage.crm.csb.util.AppServerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppServerLogCatcher1 {
	private static final Logger logger = LoggerFactory.getLogger(AppServerLogCatcher1.class);

	private String logFile = null;
	
	private boolean restart = true;
	
	private int restartInterval = 10;
	
	private int batchCount = 100;
	
	private String sysCode = null;
	
	private String logType = "appSvrLog";
	
	private ILogSender logSender = new DefaultLogSender();
	
	public void start() throws IOException {
		// Each "#APP_SERVER_NAME#" marker in the path becomes the current instance name; a null
		// logFile fails here with a NullPointerException.
		logFile = logFile.replaceAll("#APP_SERVER_NAME#", AppServerUtil.getAppServerInstanceName());
		logger.info("AppServerLogCatcher[logDir={}] starting...", logFile);
		
		Thread thread = new Thread(new Runnable() {
			
			private Process process = null;
			
			public void run() {
				String exitCode = "unknown";
				String command = "tail -F " + logFile;
				// Splitting on whitespace gives ["tail", "-F", path], so a path that contains
				// spaces would be passed as several arguments.
				String[] commandArgs = command.split("\\s+");
				List<String> logList = new LinkedList<String>();
				do {
					try {
						process = new ProcessBuilder(commandArgs).start();
					} catch (IOException e) {
						logger.error("Can't start ProcessBuilder({}), AppServerLogCatcher thread exit!!!", command, e);
						return;
					}
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						String line = null;
						while((line = reader.readLine()) != null) {
							logger.debug(line);
							//1.处理消息内容:
							//	line->logList
							//2.达到一定数量，批量发送消息
							//	logList->sendLog...
							logList.add(line);
							// With the default of 100, the hundredth line triggers a send and the
							// list is emptied for the next batch.
							if(logList.size() >= batchCount) {
								sendLog(logList);
								logList.clear();
							}
						}
						// readLine returns null once the tail process closes its output, and the
						// partial batch left over is sent then, before the process is killed.
						if(!logList.isEmpty()) {
							sendLog(logList);
							logList.clear();
						}
					} catch (Exception e) {
						logger.error("Failed while read data by exec {}", command, e);
						//如果是调用interrupt引起的，发送剩余日志并恢复中断状态
						if(e instanceof InterruptedException) {
							sendLog(logList);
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
						exitCode = String.valueOf(this.kill());
					}
					
					if(restart) {
						logger.info("Restarting in {}s, exit code {}", restartInterval, exitCode);
						try {Thread.sleep(restartInterval * 1000);} catch(InterruptedException e) {Thread.currentThread().interrupt();}
					}
					else {
						logger.info("Command [" + command+ "] exited with " + exitCode);
					}
				} while(restart);
			}
			
			//结束tail进程并返回其退出码
			public int kill() {
				if(process != null) {
					synchronized(process) {
						process.destroy();
						// If interrupted while waiting for the exit, the interrupt flag is
						// restored and Integer.MIN_VALUE is returned in place of an exit code;
						// when no process was ever started, the fixed value below is returned
						// instead.
						try {return process.waitFor();} catch(InterruptedException e) {Thread.currentThread().interrupt(); return Integer.MIN_VALUE;}
					}
				}
				return -1<<30;
			}	
		});
		thread.start();
		logger.info("AppServerLogCatcher[logDir={}] started!!!", logFile);
	}
	
	private void sendLog(List<String> logData) {
		if(logData == null || logData.isEmpty()) {
			return;
		}
		// The batch is copied because the caller clears its list right after this returns, and the
		// copy is what the message map keeps as its payload.
		List<String> newLogData = new ArrayList<String>(logData.size());
		newLogData.addAll(logData);
		//1.构造消息对象
		Map<String, Object> logObj = this.buildLogObj(newLogData);
		//2.调用sender发送日志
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
		// The map holds sysCode only when it is set, then the host IP, the instance name, the
		// current time in epoch milliseconds, and the line list as message.
		Map<String, Object> logObj = new HashMap<String, Object>();
		if(sysCode != null) {
			logObj.put("sysCode", sysCode);
		}
		logObj.put("ip", AppServerUtil.getHostIP());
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
	
	public void setLogSender(ILogSender logSender) {
		this.logSender = logSender;
	}
	public ILogSender getLogSender() {
		return logSender;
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
	
}
