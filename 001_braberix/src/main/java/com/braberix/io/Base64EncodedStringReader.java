package com.braberix.io;

import com.braberix.common.base64.Base64Utils;

import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * Reads the text of a Base64-encoded byte sequence, decoded with the given charset.
 */
public class Base64EncodedStringReader extends StringReader {
  private final Charset mCharset;

  public Base64EncodedStringReader(String base64, String charsetName) {
    super(Base64Utils.decode(base64, charsetName));
    mCharset = Charset.forName(charsetName);
  }

  /**
   * The charset the text was decoded with, so character positions can be turned into byte offsets.
   */
  public Charset getCharset() {
    return mCharset;
  }
}
