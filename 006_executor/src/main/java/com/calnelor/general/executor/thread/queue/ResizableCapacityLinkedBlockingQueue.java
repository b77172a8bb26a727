/*
 * Bounded FIFO blocking queue over a LinkedList guarded by one ReentrantLock, where notEmpty wakes
 * consumers and notFull wakes producers. Every operation takes the lock, so size checks and
 * inserts are atomic against capacity changes; setCapacity wakes all producers to re-check the new
 * limit, and each removal path signals notFull.
 */
package com.calnelor.general.executor.thread.queue;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 容量可在运行时修改的阻塞队列 (LinkedBlockingQueue 的容量不可变)
 * 容量调小时已排队的任务保留, 直到排队数低于新容量才接受新任务
 */
public class ResizableCapacityLinkedBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    /**
     * LinkedList is not thread-safe, so it is only touched while holding lock.
     */
    private final LinkedList<E> items = new LinkedList<>();

    private final ReentrantLock lock = new ReentrantLock();

    private final Condition notEmpty = lock.newCondition();

    private final Condition notFull = lock.newCondition();

    /**
     * Written only under the lock, and every read in this class also happens under it.
     */
    private volatile int capacity;

    public ResizableCapacityLinkedBlockingQueue(int capacity) {
        // Zero or negative is rejected here and in setCapacity, so capacity is always at least 1.
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        this.capacity = capacity;
    }

    public void setCapacity(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        lock.lock();
        try {
            this.capacity = capacity;
            // signalAll because a larger capacity may admit several producers at once, e.g.
            // raising 2 to 5 with three blocked puts lets all three proceed; after a shrink they
            // simply wait again.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            // >= means a queue shrunk below its size refuses new items: with 10 queued and
            // capacity set to 5, offers fail until 4 remain, and ThreadPoolExecutor then adds a
            // thread or rejects the task.
            if (items.size() >= capacity) {
                return false;
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        if (e == null) {
            throw new NullPointerException();
        }
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            // Looping re-checks after early or spurious wakeups; awaitNanos returns the time left,
            // so the total wait stays within the timeout.
            while (items.size() >= capacity) {
                if (nanos <= 0L) {
                    return false;
                }
                nanos = notFull.awaitNanos(nanos);
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(E e) throws InterruptedException {
        if (e == null) {
            throw new NullPointerException();
        }
        lock.lockInterruptibly();
        try {
            while (items.size() >= capacity) {
                notFull.await();
            }
            enqueue(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (items.isEmpty()) {
                notEmpty.await();
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (items.isEmpty()) {
                if (nanos <= 0L) {
                    // A timeout of zero or less returns null at once when empty.
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll() {
        lock.lock();
        try {
            return items.isEmpty() ? null : dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E peek() {
        lock.lock();
        try {
            return items.peekFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        lock.lock();
        try {
            // Clamped at 0 because after a shrink the count can exceed capacity, e.g. 8 items with
            // capacity 5 would report -3.
            return Math.max(0, capacity - items.size());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            boolean removed = items.remove(o);
            if (removed) {
                // One removed item frees one slot, so one waiting producer is woken.
                notFull.signal();
            }
            return removed;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        lock.lock();
        try {
            return items.contains(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        // The BlockingQueue contract forbids draining a queue into itself.
        if (c == this) {
            throw new IllegalArgumentException();
        }
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements && !items.isEmpty()) {
                c.add(items.pollFirst());
                n++;
            }
            if (n > 0) {
                // Several slots may have been freed, so all waiting producers are woken.
                notFull.signalAll();
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 快照迭代器, remove 作用于队列本身
     */
    @Override
    public Iterator<E> iterator() {
        // Copied under the lock, so iteration sees one consistent view and never throws
        // ConcurrentModificationException, but later changes are not reflected.
        final Iterator<E> snapshot;
        lock.lock();
        try {
            snapshot = new ArrayList<>(items).iterator();
        } finally {
            lock.unlock();
        }
        return new Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public E next() {
                return last = snapshot.next();
            }

            @Override
            public void remove() {
                // remove without a prior next, or twice in a row, throws per the Iterator
                // contract; it goes through the queue's remove, which locks, signals notFull and
                // drops the first equal element.
                if (last == null) {
                    throw new IllegalStateException();
                }
                ResizableCapacityLinkedBlockingQueue.this.remove(last);
                last = null;
            }
        };
    }

    /**
     * Both helpers need the lock held, since Condition.signal throws IllegalMonitorStateException
     * otherwise; one item wakes one consumer.
     */
    private void enqueue(E e) {
        items.addLast(e);
        notEmpty.signal();
    }

    private E dequeue() {
        E e = items.pollFirst();
        // Each taken item frees one slot and wakes one waiting producer.
        notFull.signal();
        return e;
    }
}
