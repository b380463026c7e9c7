package com.snappydb;

/** Stand-in for SnappyDB's exception: a failed open, read or write. */
public class SnappydbException extends Exception {
    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
