package com.al.crm.log.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleFileLock {
    private static final Logger logger = LoggerFactory.getLogger(SimpleFileLock.class);

    private FileChannel channel = null;
    private RandomAccessFile file = null;
    private FileLock lock = null;
    private String lockFileName = null;

    /**
     * Constructs a lock object.
     *
     * @param fileName The name of a file to lock.
     */
    public SimpleFileLock(String fileName) {
        setLockFileName(fileName);
        try {
            // Mode "rw" creates the file if it does not exist. On failure the error is only logged
            // and channel stays null, so lock() then returns false instead of throwing.
            file = new RandomAccessFile(fileName, "rw");
        } catch (FileNotFoundException e) {
            logger.error("fileName {} is invalid!!!", fileName, e);
        }
        if (file != null) {
            channel = file.getChannel();
        }
    }

    /**
     * Tries to acquire the lock on the file without blocking.
     *
     * @return Whether the lock was acquired.
     * @throws IOException If there is any I/O exception during the operation.
     */
    public boolean lock() throws IOException {
        if (channel != null) {
            // tryLock returns null when another process holds the lock. An overlapping lock
            // already held in this JVM throws OverlappingFileLockException instead.
            lock = channel.tryLock();

            if (lock != null) {
                // When successfully locked.
                return true;
            }
        }

        return false;
    }

    /**
     * Releases the lock and closes the file.
     */
    public void unlock() {
        // Releases before closing, because release on a closed channel throws. After this the
        // channel is closed, so the same instance cannot lock again.
        try {
            if (lock != null) {
                lock.release();
            }

            if (channel != null) {
                channel.close();
            }

            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            logger.error("Can't release lock!!!", e);
        }
    }

    /**
     * Set the name of the lock file.
     *
     * @param lockFileName The value of lock file name.
     */
    public void setLockFileName(String lockFileName) {
        this.lockFileName = lockFileName;
    }

    /**
     * Get the name of the lock file.
     *
     * @return The name of the file used for locking.
     */
    public String getLockFileName() {
        return lockFileName;
    }
}
