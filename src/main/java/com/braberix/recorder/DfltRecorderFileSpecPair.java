package com.braberix.recorder;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the request/response file pairs of the recordings in one folder:
 * {@code <dir>/<yyyyMMdd-HHmmss-SSS>-<n>-request.txt} and {@code ...-response.txt}.
 */
public class DfltRecorderFileSpecPair {

    private static final String CLASS_NAME = DfltRecorderFileSpecPair.class.getName();

    private static final String DFLT_DIRECTORY = "recordings";
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
        DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /**
     * Pair number, counted per JVM from 1.
     */
    private static final AtomicInteger PAIR_COUNTER = new AtomicInteger();

    private final File mDirectory;

    /**
     * @param recordDir recordings folder; null or blank means "recordings" in the current folder
     */
    public DfltRecorderFileSpecPair(String recordDir) {
        // Surrounding spaces are trimmed, so " conf " names the folder conf, and a path of only
        // spaces falls back to the default folder.
        boolean blank = (recordDir == null) || (recordDir.trim().length() == 0);
        mDirectory = new File(blank ? DFLT_DIRECTORY : recordDir.trim());
    }

    public File getDirectory() {
        return mDirectory;
    }

    /**
     * Creates the folder if needed and returns the next {request, response} file pair.
     */
    public synchronized File[] nextPair() throws IOException {
        final String LOC = CLASS_NAME + ".nextPair()";

        // Checked on every call, so a folder removed between two pairs is created again.
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            throw new IOException(LOC + ": cannot create recordings folder '"
                + mDirectory.getAbsolutePath() + "'");
        }
        // The timestamp alone can repeat within one millisecond. The counter is shared by all
        // instances and keeps each prefix unique, e.g. ...-7-request.txt for the seventh pair in
        // this JVM.
        String prefix = LocalDateTime.now().format(TIMESTAMP_FORMAT) + '-' + PAIR_COUNTER.incrementAndGet();
        return new File[] {
            new File(mDirectory, prefix + "-request.txt"),
            new File(mDirectory, prefix + "-response.txt")
        };
    }
}
