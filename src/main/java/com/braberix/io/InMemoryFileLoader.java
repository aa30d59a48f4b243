package com.braberix.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads whole files into memory.
 */
public final class InMemoryFileLoader {

  private InMemoryFileLoader() {
  }

  /**
   * The charset name is resolved when the String is built; an unknown name throws
   * UnsupportedEncodingException, an IOException.
   */
  public static String readFileAsString(File file, String charsetName) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), charsetName);
  }
}
