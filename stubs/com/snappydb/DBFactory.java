package com.snappydb;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for SnappyDB's factory, whose native library can't load on the JVM: opens the
 * app's database in the folder "snappydb" under its files folder.
 */
public class DBFactory {
    public static DB open(Context context) throws SnappydbException {
        File folder = new File(context.getFilesDir(), "snappydb");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SnappydbException("Can't create " + folder, null);
        }
        return new DB(folder);
    }
}
