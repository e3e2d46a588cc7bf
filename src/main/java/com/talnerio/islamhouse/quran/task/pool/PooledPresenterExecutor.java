/*
 * Runs BaseTask work on a shared thread pool, calling execute and then onComplete on the same
 * worker thread for each task.
 */
package com.talnerio.islamhouse.quran.task.pool;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PooledPresenterExecutor implements PresenterExecutor {

    private ThreadPoolExecutor pool;
    private static PooledPresenterExecutor instance;

    public PooledPresenterExecutor() {
        LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<>();
        // The work queue is unbounded, so the pool never grows past its 3 core threads and the
        // maximum of 5 is never reached.
        pool = new ThreadPoolExecutor(3, 5, 120, TimeUnit.SECONDS, workQueue);
    }

    public static PresenterExecutor getInstance() {
        if (instance == null) {
            instance = new PooledPresenterExecutor();
        }
        return instance;
    }

    @Override
    public void execute(final BaseTask task) {
        // submit captures any exception from execute in the returned Future, which is ignored.
        // onComplete is then skipped and the error is not rethrown.
        pool.submit(new Runnable() {
            @Override
            public void run() {
                task.execute();
                task.onComplete();
            }
        });
    }
}
