package com.braberix.io;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Reads the parts one after the other; the charset is that of the text after the headers.
 */
public class CompositeStringReader extends StringReader {
  private final Charset mCharset;

  public CompositeStringReader(List<String> parts, String charsetName) {
    // The parts are joined once. The charset only serves getCharset and plays no part in reading.
    super(String.join("", parts));
    mCharset = Charset.forName(charsetName);
  }

  public Charset getCharset() {
    return mCharset;
  }
}
