/*
 * Holds the state of one download in a batch. Factory fills in the URL, the kind, the feed type
 * and an id counted within each level. The rest (completion flag, result rows, built model and a
 * runnable for when it finishes) is set or read through plain accessors that do no checks.
 */
package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the batch: a feed or an image, with what its feed returned.
 */
public class Transaction {

    private String url;
    private Type type = Type.DataFeed;
    private String feedType;
    private int id;
    /**
     * Volatile, so a completion set on one thread is seen by another thread that reads it without
     * a lock.
     */
    private volatile boolean complete;
    /**
     * getResults hands out this list itself, so rows are added to it directly; it starts empty.
     */
    private final List<DataRow> results = new ArrayList<>();
    private Object dataModel;
    private Runnable finishedRunnable;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public List<DataRow> getResults() {
        return results;
    }

    public Object getDataModel() {
        return dataModel;
    }

    public void setDataModel(Object dataModel) {
        this.dataModel = dataModel;
    }

    public Runnable getFinishedRunnable() {
        return finishedRunnable;
    }

    public void setFinishedRunnable(Runnable finishedRunnable) {
        this.finishedRunnable = finishedRunnable;
    }
}
