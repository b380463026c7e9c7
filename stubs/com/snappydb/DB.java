package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for SnappyDB's key-value store: each key is a file in the database folder holding
 * its value in Java serialization, so values outlive the activity that wrote them.
 */
public class DB {
    private final File folder;

    DB(File folder) {
        this.folder = folder;
    }

    private File file(String key) {
        return new File(folder, key);
    }

    public void put(String key, Serializable value) throws SnappydbException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new SnappydbException("Can't write " + key, e);
        }
    }

    public <T extends Serializable> T getObject(String key, Class<T> className) throws SnappydbException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return className.cast(in.readObject());
        } catch (Exception e) {
            throw new SnappydbException("Can't read " + key, e);
        }
    }

    /** Nothing to release: each call opens and closes its own file. */
    public void close() throws SnappydbException {
    }
}
