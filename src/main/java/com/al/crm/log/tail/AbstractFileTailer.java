package com.al.crm.log.tail;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

public abstract class AbstractFileTailer {
	protected String targetFileName = null;
	protected volatile boolean restart = true;
	protected int restartInterval = 30;
	protected volatile boolean running = true;
	protected int maxLineSize = 50;

	private Vector<IFileDataHandler> handlers = new Vector<IFileDataHandler>();

	public AbstractFileTailer() {
	}

	public AbstractFileTailer(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public abstract void tail();

	/**
	 * Hands the data to every handler in slices of at most maxLineSize lines. For example, 120
	 * lines with size 50 give slices 0-50, 50-100 and 100-120. maxLineSize must be above zero, or
	 * toIndex never moves. Slices are subList views of the caller's list, so handlers must not
	 * keep them past the call.
	 */
	protected void handleFileData(List<String> data) {
		if (data == null || data.isEmpty()) {
			return;
		}

		int fromIndex = 0;
		int toIndex = data.size() >= maxLineSize ? maxLineSize : data.size();
		List<String> splitedData = null;

		while (true) {
			splitedData = data.subList(fromIndex, toIndex);

			for (IFileDataHandler handler : handlers) {
				handler.handle(splitedData);
			}

			if (toIndex >= data.size()) {
				break;
			}

			fromIndex = toIndex;
			toIndex += maxLineSize;
			if (toIndex >= data.size()) {
				toIndex = data.size();
			}
		}
	}

	/**
	 * The next line of file, decoded in the default charset as FileReader does. It is null at the
	 * end of the file and before a last line whose line break is not yet written: that line is
	 * still being written, and is read whole on a later poll.
	 */
	protected String readLine(RandomAccessFile file) throws IOException {
		long lineStart = file.getFilePointer();
		// RandomAccessFile.readLine turns each byte into one char.
		String line = file.readLine();
		if (line == null) {
			return null;
		}
		file.seek(file.getFilePointer() - 1);
		int lastByte = file.read();
		if (lastByte != '\n' && lastByte != '\r') {
			file.seek(lineStart);
			return null;
		}
		return new String(line.getBytes("ISO-8859-1"));
	}

	/**
	 * A handler already present by equals is ignored, so each handler sees a slice once.
	 */
	public synchronized void addFileDataHandler(IFileDataHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeFileDataHandler(IFileDataHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * Adds to the current handlers and never replaces them.
	 */
	public void setHandlers(List<IFileDataHandler> handlers) {
		for (IFileDataHandler handler : handlers) {
			addFileDataHandler(handler);
		}
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	public boolean isRestart() {
		return restart;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getMaxLineSize() {
		return maxLineSize;
	}

	public void setMaxLineSize(int maxLineSize) {
		this.maxLineSize = maxLineSize;
	}

	public int getRestartInterval() {
		return restartInterval;
	}

	public void setRestartInterval(int restartInterval) {
		this.restartInterval = restartInterval;
	}

}
