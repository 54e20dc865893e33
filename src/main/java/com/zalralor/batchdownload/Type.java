/*
 * Kind of download; a new Transaction is DataFeed until set otherwise.
 */
package com.zalralor.batchdownload;

public enum Type {
    DataFeed, Image
}
