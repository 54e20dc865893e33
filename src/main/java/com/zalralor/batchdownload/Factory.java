package com.zalralor.batchdownload;

/**
 * Makes transactions with ids from one counter. The manager resets it as each level starts, and
 * the transactions for the next level are made while that level runs, so an id is its
 * transaction's index in the level.
 */
public final class Factory {

    private static int nextId;

    private Factory() {
    }

    public static synchronized void resetIdGenerator() {
        nextId = 0;
    }

    public static synchronized Transaction newTransaction(String url, Type type) {
        final Transaction transaction = new Transaction();
        transaction.setUrl(url);
        transaction.setType(type);
        transaction.setId(nextId++);
        return transaction;
    }

    /** A feed transaction; its model is built for the feed type. */
    public static Transaction newTransaction(String url, String feedType) {
        final Transaction transaction = newTransaction(url, Type.DataFeed);
        transaction.setFeedType(feedType);
        return transaction;
    }
}
