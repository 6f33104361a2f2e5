/*
 * A process-wide singleton holding the file list from CleanManager's last scan. setJunkFiles
 * replaces the list and refresh deletes the files in it. Both are synchronized, so the
 * worker-thread scan and a clean cannot interleave on the list.
 */
package com.privera.assistant.home;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the junk files that the last scan found; the storage cleans delete them through refresh().
 */
public class CleanTaskHelper {
    private static CleanTaskHelper instance;
    private final List<File> junkFiles = new ArrayList<>();

    public static synchronized CleanTaskHelper getInstance() {
        if (instance == null) {
            instance = new CleanTaskHelper();
        }
        return instance;
    }

    /**
     * The entries are copied into this list, so later changes to the caller's list do not reach
     * it.
     */
    public synchronized void setJunkFiles(List<File> files) {
        junkFiles.clear();
        junkFiles.addAll(files);
    }

    /**
     * Deletes the found files that still exist and empties the list.
     */
    public synchronized void refresh() {
        for (File file : junkFiles) {
            if (file.exists()) {
                // The result of delete is not checked, and every entry is dropped from the list
                // afterwards.
                file.delete();
            }
        }
        junkFiles.clear();
    }
}
