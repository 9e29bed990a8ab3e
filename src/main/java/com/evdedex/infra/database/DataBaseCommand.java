package com.evdedex.infra.database;

import database.ThreadExecutor;

/**
 * A query or write on the SDK's database, run on the database thread; the post-query callback
 * gets its result there.
 */
public class DataBaseCommand<T> {
    public interface QueryCommand<T> {
        T query();
    }

    public interface PostQueryCallback<T> {
        void onResult(T result);
    }

    public final QueryCommand<T> queryCommand;
    public PostQueryCallback<T> postQueryCallback;

    public DataBaseCommand(QueryCommand<T> queryCommand) {
        this.queryCommand = queryCommand;
    }

    public DataBaseCommand<T> setPostQueryCallback(PostQueryCallback<T> callback) {
        this.postQueryCallback = callback;
        return this;
    }

    public void execute() {
        ThreadExecutor.execute(this::run);
    }

    /** Runs the query on the calling thread and returns its result. */
    public T run() {
        T result = queryCommand.query();
        if (postQueryCallback != null) {
            postQueryCallback.onResult(result);
        }
        return result;
    }
}
