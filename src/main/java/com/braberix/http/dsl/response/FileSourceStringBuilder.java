/*
 * Reads a whole file into a string with a given charset when build() is called, and reports read
 * failures as BuilderException.
 */
package com.braberix.http.dsl.response;

import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;
import com.braberix.io.InMemoryFileLoader;

import java.io.File;
import java.io.IOException;

/**
 * Builds a string from a file.
 * This is intended for reading the body from
 * the file only.
 */
class FileSourceStringBuilder implements Builder<String> {
  private static final Class<?> CLASS = FileSourceStringBuilder.class;
  private static final String CLASS_NAME = CLASS.getName();
  /**
   * Used whenever the constructor receives a null charset name.
   */
  private static final String DFLT_CHARSET_NAME = "UTF-8";

  private File mFile = null;
  private String mCharsetName = null;

  public FileSourceStringBuilder(File file, String charsetName) {
    String location = CLASS_NAME + ".FileSourceStringBuilder(File, String charsetName)";

    // A null file is rejected up front, so build() always has a file to read.
    if (file == null) {
      throw new IllegalArgumentException(location + ": " + "null for file argument");
    }

    if (charsetName == null) {
      charsetName = DFLT_CHARSET_NAME;
    }

    mFile = file;
    mCharsetName = charsetName;
  }

  public String build() throws BuilderException {
    String location = CLASS_NAME + ".build()";
    try {
      // The read happens on each build() call; this object keeps no copy of the result.
      return InMemoryFileLoader.readFileAsString(mFile, mCharsetName);
    }
    catch (IOException ex) {
      // The IOException is kept as the cause.
      throw new BuilderException(location + ": " + ex, ex);
    }
  }
}
