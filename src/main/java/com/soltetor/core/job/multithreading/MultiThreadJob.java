/*
 * Processes the rows of a SQL query in pages, spreading each page across a fixed number of Runner
 * threads. The threads are created reflectively from the given Runner subclass. After starting
 * them, start() polls once a second until every thread reports it has finished, and only then
 * fetches the next page. The isRunning flag makes a second start() on the same instance return at
 * once while one is still running.
 */
package com.soltetor.core.job.multithreading;

import com.soltetor.core.dao.DAO;
import com.soltetor.core.util.ClassUtils;
import com.soltetor.core.util.SqlUtils;

import java.util.List;

import org.apache.log4j.Logger;

public final class MultiThreadJob {

    private final static Logger log = Logger.getLogger(MultiThreadJob.class);

    private int pageSize = 1000;
    private int threadNumber = 5;

    private volatile boolean isRunning = false;
    private String sql = null;

    private Class<? extends Runner> clazz;
    private Object[] params;

    public MultiThreadJob(int pageSize, int threadNumber, String sql, Class<? extends Runner> clazz, Object... params) {
        this.pageSize = pageSize;
        this.threadNumber = threadNumber;
        this.sql = sql;
        this.clazz = clazz;
        this.params = params;
    }

    /**
     * 启动当前多线程工作
     */
    public void start() {
        // The check and set happen together under the lock, so two callers cannot both get past
        // this point.
        synchronized (this) {
            if (isRunning) return;
            isRunning = true;
        }

        int currentPage = 1;
        boolean hasNext = true;
        List modelList;

        try {
            while (hasNext) {
                String pagingSql = SqlUtils.getPaginSql(sql, currentPage, pageSize, true);
                final Class modelClass = ClassUtils.getGenericType(clazz, 0);
                if (params != null && params.length > 0) {
                    modelList = DAO.get(modelClass).find(pagingSql, params);
                } else {
                    modelList = DAO.get(modelClass).find(pagingSql);
                }

                hasNext = modelList != null && modelList.size() > pageSize;
                if (hasNext) { // 为了分页多查询而添加的那条数据删掉
                    modelList.remove(modelList.size() - 1);
                }
                // Each thread gets size / threadNumber rows, and the last one also takes the
                // remainder. For example, 1003 rows over 5 threads gives four slices of 200 and a
                // last slice of 800..1003. With 3 rows and 5 threads, the first four slices are
                // empty and the last one is 0..3.
                int partJobSize = (modelList == null ? 0 : modelList.size()) / threadNumber;
                int targetPartJobSize = 0;

                Runner[] threads = new Runner[threadNumber];
                for (int i = 0; i < threadNumber; i++) {
                    targetPartJobSize = partJobSize;
                    if (i + 1 == threadNumber) {
                        targetPartJobSize += modelList.size() % threadNumber;
                    }
                    int startIndex = i * partJobSize;
                    // newInstance needs a no-arg constructor on the Runner subclass. Every runner
                    // receives the same list and reads only its own index range.
                    Runner runner = clazz.newInstance();
                    runner.init(modelList, startIndex, startIndex + targetPartJobSize);
                    threads[i] = runner;
                    threads[i].start();
                }

                // The check stops at the first unfinished thread, then sleeps one second before
                // checking all of them again.
                while (true) {
                    boolean isFinish = true;
                    for (Runner t : threads) {
                        isFinish = isFinish && t.isFinish();
                        if (!isFinish) {
                            break;
                        }
                    }
                    if (isFinish) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.error(e.getMessage(), e);
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

                currentPage++;
            }
        } catch (Exception ex) {
            // Failures from paging, querying or instantiation are wrapped unchecked; the finally
            // block resets isRunning so start() can be called again.
            throw new RuntimeException(ex);
        } finally {
            isRunning = false;
        }
    }
}
