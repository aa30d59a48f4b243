package com.braberix.io;

import java.nio.charset.Charset;

/**
 * A source over the bytes of a text, encoded once.
 */
public class StringRandomAccessSource extends ByteArrayRandomAccessSource {

  /**
   * The text is encoded once here; an unknown charset name throws before any source exists.
   */
  public StringRandomAccessSource(String text, String charsetName) {
    super(text.getBytes(Charset.forName(charsetName)));
  }
}
