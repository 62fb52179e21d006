/*
 * Stand-in for the messaging framework of the management system: runs the added jobs in
 * parallel and returns when all of them have ended.
 */
package com.huawei.communicate.util.threadpool;

import java.util.ArrayList;
import java.util.List;

public class ConcurrentInvoker
{
    private final List<Runnable> jobs = new ArrayList<Runnable>();

    public void add(Runnable job)
    {
        jobs.add(job);
    }

    public void run()
    {
        List<Thread> threads = new ArrayList<Thread>();
        for (Runnable job : jobs)
        {
            Thread t = new Thread(job, "invoker");
            threads.add(t);
            t.start();
        }
        for (Thread t : threads)
        {
            try
            {
                t.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
