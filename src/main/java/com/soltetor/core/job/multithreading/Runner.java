/*
 * A worker thread that a subclass fills in through task(), working on the slice [startIndex,
 * endIndex) of a list it shares with other runners. run() logs any exception from task() and
 * always sets the finish flag, so MultiThreadJob's polling sees a failed runner as done.
 */
package com.soltetor.core.job.multithreading;

import com.soltetor.core.model.BaseModel;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class Runner<M extends BaseModel> extends Thread {

    private final static Logger log = Logger.getLogger(Runner.class);

    /**
     * Volatile because it is written by this thread and read by the polling thread in
     * MultiThreadJob.
     */
    private volatile boolean _isFinish = false;

    private List<M> jobs;
    private int startIndex = 0;
    private int endIndex = 0;

    /**
     * Package-private so that MultiThreadJob can set the slice after reflective construction and
     * before start(); endIndex is exclusive.
     */
    void init(List<M> recordList, int startIndex, int endIndex) {
        this.jobs = recordList;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public Runner() {

    }

    public Runner(List<M> recordList, int startIndex, int endIndex) {
        this.jobs = recordList;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public void run() {
        try {
            this.task();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            _isFinish = true;
        }
    }

    /**
     * 任务执行
     */
    protected abstract void task();

    /**
     * 当前线程是否执行完成
     */
    protected boolean isFinish() {
        return _isFinish;
    }

    protected List<M> getJobs() {
        return jobs;
    }

    protected Integer getStartIndex() {
        return this.startIndex;
    }

    protected Integer getEndIndex() {
        return this.endIndex;
    }
}
