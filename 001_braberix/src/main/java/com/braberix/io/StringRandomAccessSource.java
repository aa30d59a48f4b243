package com.braberix.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A source over the bytes of a text, encoded once.
 */
public class StringRandomAccessSource extends ByteArrayRandomAccessSource {

  /**
   * Encodes the text as UTF-8.
   */
  public StringRandomAccessSource(String text) {
    super(text.getBytes(StandardCharsets.UTF_8));
  }

  public StringRandomAccessSource(String text, String charsetName) {
    super(text.getBytes(Charset.forName(charsetName)));
  }
}
