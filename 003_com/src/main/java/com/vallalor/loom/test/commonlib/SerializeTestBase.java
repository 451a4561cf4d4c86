/*
 * Serializes tests that extend this class, both across threads of one JVM and across processes.
 * Each test first takes a static in-JVM lock and then an exclusive file lock on test.lock under
 * the MAESTRO_ROOT directory. JUnit runs the @Before method before each test to take both locks,
 * and the @After method afterwards to release them in reverse order.
 */
package com.vallalor.loom.test.commonlib;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;

/**
 * This is used as a test base class. It provides an inter process mutex to allow tests to run serially.
 */
public class SerializeTestBase {
    private RandomAccessFile lockFile;
    private FileLock testLock;
    private FileChannel lockFileChannel;

    private static Lock processMutex = new ReentrantLock();

    @Before
    /* DO NOT OVERRIDE */
    public void setupBaseDoNotOverride() {
        try {
            // The JVM lock is taken first because FileChannel.lock throws
            // OverlappingFileLockException when another thread of this JVM already holds the file
            // lock, so other threads wait here instead.
            processMutex.lock();

            Path lockLocation = Paths.get(System.getenv("MAESTRO_ROOT"), "test.lock");
            lockFile = new RandomAccessFile(lockLocation.toString(), "rw");

            lockFileChannel = lockFile.getChannel();
            testLock = lockFileChannel.lock();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @After
    /* DO NOT OVERRIDE */
    public void teardownBaseDoNotOverride() {
        try {
            if (testLock != null) {
                testLock.release();
            }
            if (lockFileChannel != null) {
                lockFileChannel.close();
            }

            if (lockFile != null) {
                lockFile.close();
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            // This runs in finally so a waiting thread can proceed even if closing fails; unlock
            // must happen on the locking thread, which the same-thread @Before and @After of JUnit
            // give.
            processMutex.unlock();
        }
    }
}
