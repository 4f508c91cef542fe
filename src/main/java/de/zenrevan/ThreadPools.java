/*
 * Creates executors whose threads get prefixed numbered names, normal priority, non-daemon status
 * and an uncaught-exception logger. It also keeps a lazily created shared scheduler for delayed
 * one-off tasks. Pool threads come from NamedThreadFactory, and scheduleDelayed wraps each task so
 * its errors are logged with its tag.
 */
package de.zenrevan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPools {

    private static final boolean assertionsOff = true; // noassert

    public static ScheduledExecutorService scheduler;

    public static ExecutorService newFixedPool(final String execPrefix, final int threads) {
        // Core and maximum size are both threads, and the unbounded queue means extra tasks wait
        // rather than being rejected; with core timeout on, every thread ends after 60000 ms idle.
        ThreadPoolExecutor p = new ThreadPoolExecutor(threads, threads, 60000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(), NamedThreadFactory.create(execPrefix));
        p.allowCoreThreadTimeOut(true);

        return p;
    }

    public static ExecutorService newCachedPool(final String prefix) {
        return Executors.newCachedThreadPool(NamedThreadFactory.create(prefix));
    }

    /**
     * Single-thread pool that silently drops tasks while one is running and one is queued.
     */
    public static ThreadPoolExecutor newSinglePool(final String prefix, boolean allowCoreThreadTimeOut) {
        // With a queue of one and DiscardPolicy, a task passed to submit() and then discarded
        // leaves a Future that never completes.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(1), NamedThreadFactory.create(prefix), new ThreadPoolExecutor.DiscardPolicy());

        // False keeps the single thread alive while idle; true lets it end after 60000 ms, and a
        // new thread is made for the next task.
        pool.allowCoreThreadTimeOut(allowCoreThreadTimeOut);

        return pool;
    }

    public static ThreadPoolExecutor newSerialPool(final String prefix) {
        // Shares the drop rule of newSinglePool, with a thread that ends when idle.
        return newSinglePool(prefix, true);
    }

    /**
     * wait is in milliseconds; without the wrapper, a throwing task's error would only be held in
     * the unread ScheduledFuture.
     */
    public static void scheduleDelayed(final long wait, final String tag, final Runnable task) {
        assert(assertionsOff || wait >= 0);
        assert(assertionsOff || !FileTools.isBlank(tag));
        assert(assertionsOff || task != null);

        final Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                }
                catch (final Throwable t) {
                    Logger.errorFormat("FXexecutorTools", "Task %s: %s!", tag, FileTools.describeError(t));
                }
            }
        };

        getScheduler().schedule(wrapper, wait, TimeUnit.MILLISECONDS);
    }

    public static ScheduledExecutorService getScheduler() {
        // Reads the field without locking and only takes the class lock while it is still null.
        return scheduler == null ? getOrCreateScheduler() : scheduler;
    }

    public static synchronized ScheduledExecutorService getOrCreateScheduler() {
        if (scheduler == null) {
            // Five core threads, all named FXexecutorTools, created once on first use.
            scheduler = Executors.newScheduledThreadPool(5, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "FXexecutorTools");
                }
            });
        }

        return scheduler;
    }

    public static final class NamedThreadFactory implements ThreadFactory {

        private static final boolean assertionsOff = true; // noassert

        public static ThreadFactory create(final String prefix) {
            assert(assertionsOff || !FileTools.isNullOrEmpty(prefix));
            return new NamedThreadFactory(prefix);
        }

        public final ThreadGroup threadGroup;
        public final String namePrefix;
        public final AtomicInteger threadCounter;

        public NamedThreadFactory(final String prefix) {
            SecurityManager sm = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, else the group of
            // the creating thread.
            this.threadGroup = sm == null ? Thread.currentThread().getThreadGroup() : sm.getThreadGroup();
            this.namePrefix = prefix;
            // Numbering starts at 1, giving names like prefix-1, prefix-2.
            this.threadCounter = new AtomicInteger(1);
        }

        @Override
        public Thread newThread(Runnable r) {
            final int number = this.threadCounter.getAndIncrement();
            // A stack size of 0 leaves the choice to the VM.
            final Thread t = new Thread(this.threadGroup, r, this.namePrefix + "-" + number, 0L);

            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }

            // Each thread gets its own handler carrying the prefix and its number.
            t.setUncaughtExceptionHandler(new LoggingExceptionHandler(this.namePrefix, number));

            return t;
        }
    }

    public static final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

        public final String threadName;
        public final int threadNumber;

        public LoggingExceptionHandler(final String name, final int n) {
            this.threadName = name;
            this.threadNumber = n;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable t) {
            // Logs under the pool prefix as tag, with the thread number and full stack trace; the
            // thread still ends.
            Logger.errorFormat(this.threadName, "Thread [%d]: %s", this.threadNumber, FileTools.stackTraceToString(t));
        }
    }
}
