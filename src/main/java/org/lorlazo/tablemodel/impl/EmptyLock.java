/*
 * Gives a ReadWriteLock whose read and write locks are one shared Lock that never blocks, so code
 * written against a lock runs unchanged when only one thread uses it.
 */
package org.lorlazo.tablemodel.impl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * A read-write lock whose locks do nothing, for models that are used by one thread only.
 */
public class EmptyLock implements ReadWriteLock {

    /**
     * One instance serves both readLock and writeLock: lock and unlock do nothing and tryLock
     * always succeeds, so no call ever waits.
     */
    private static final Lock NO_LOCK = new Lock() {
        public void lock() {
        }

        public void lockInterruptibly() {
        }

        public boolean tryLock() {
            return true;
        }

        public boolean tryLock(final long aTime, final TimeUnit aUnit) {
            return true;
        }

        public void unlock() {
        }

        public Condition newCondition() {
            throw new UnsupportedOperationException("EmptyLock has no condition");
        }
    };

    /**
     * @see java.util.concurrent.locks.ReadWriteLock#readLock()
     */
    public Lock readLock() {
        return NO_LOCK;
    }

    /**
     * @see java.util.concurrent.locks.ReadWriteLock#writeLock()
     */
    public Lock writeLock() {
        return NO_LOCK;
    }
}
