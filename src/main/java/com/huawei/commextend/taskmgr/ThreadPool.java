/*
 * Runs Task objects on a fixed set of worker threads that all take from one shared unbounded queue
 * and call work() on each. A pool is made through getNewThreadPool, fed through submitRequest and
 * stopped with shutdown, which sets the shared running flag false, drops queued tasks and
 * interrupts the workers.
 */
package com.huawei.commextend.taskmgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ThreadPool {
    private List<ThreadPoolThread> poolThreads;

    private boolean isRunning = true;

    private BlockingQueue<Task> requestQueue = new LinkedBlockingQueue<Task>();

    private static Logger log = LoggerFactory.getLogger(ThreadPool.class);

    private ThreadPool(String name, int initPoolSize) {
        // Each worker's id equals its list index, so get(i) returns the thread just added.
        poolThreads = new ArrayList<ThreadPoolThread>(initPoolSize);
        for (int i = 0; i < initPoolSize; i++) {
            poolThreads.add(new ThreadPoolThread(name, i));
            poolThreads.get(i).start();
        }
    }

    /**
     * put the task into requestQueue, and wait to deal with it.
     * 将任务加入到请求列表，然后等待处理
     */
    void submitRequest(Task target) {
        try {
            // The queue is unbounded, so add does not block; any exception is logged rather than
            // passed to the caller.
            requestQueue.add(target);
            log.info("put task to queue, the task:" + target);
        } catch (Exception e) {
            log.error("Add Task Error!", e);
        }
    }

    void shutdown() {
        log.warn("The Thread is shutdown...");
        isRunning = false;
        requestQueue.clear();
        // Workers waiting in take() on the empty queue wake only when interrupted.
        for (ThreadPoolThread thread : poolThreads) {
            thread.interrupt();
        }
        // Once the list is emptied, a second shutdown call interrupts no threads.
        poolThreads.clear();
    }

    static ThreadPool getNewThreadPool(String name, int initPoolSize) {
        return new ThreadPool(name, initPoolSize);
    }

    /**
     * execute the task
     * <p>Title: 线程池中的执行线程</p>
     */
    private class ThreadPoolThread extends Thread {
        private int id = -1;

        public ThreadPoolThread(String name, int id) {
            // For example, name "pool" and id 2 give the thread name "pool_2".
            setName(name + "_" + id);
            this.id = id;
        }

        public int getID() {
            return id;
        }

        @Override
        public void run() {
            // On shutdown, the interrupted take() throws and is logged as a failure; the loop then
            // ends because the flag is false.
            while (isRunning && !Thread.currentThread().isInterrupted()) {
                try {
                    Task request = requestQueue.take();
                    // Re-checked after take() returns, because a task may arrive after shutdown;
                    // that task is then dropped without running.
                    if (isRunning) {
                        log.info("start excute task:" + request);
                        request.work();
                        log.info("stop excute task:" + request);
                    }
                } catch (Exception ex) {
                    // A task that throws is only logged, so the worker goes on to the next task.
                    log.error("Run task fail!", ex);
                }
            }
            log.warn("the thread is close, isRunning=" + isRunning +
                     ",Thread.currentThread().isInterrupted()=" + Thread.currentThread().isInterrupted());
        }
    }

    /**
     * Returns the live queue, so callers can add or remove tasks without the logging in
     * submitRequest.
     */
    public BlockingQueue<Task> getRequestQueue() {
        return requestQueue;
    }
}
