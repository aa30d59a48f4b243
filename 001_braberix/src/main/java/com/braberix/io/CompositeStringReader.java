package com.braberix.io;

import java.io.StringReader;
import java.util.List;

/**
 * Reads the parts one after the other.
 */
public class CompositeStringReader extends StringReader {

  public CompositeStringReader(List<String> parts) {
    super(String.join("", parts));
  }
}
