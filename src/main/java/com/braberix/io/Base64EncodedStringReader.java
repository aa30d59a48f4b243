package com.braberix.io;

import com.braberix.common.base64.Base64Utils;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text of a Base64-encoded HTTP message: the start line and headers, up to the first
 * blank line, decoded ISO-8859-1 as they were encoded, and the rest decoded with the given charset.
 */
public class Base64EncodedStringReader extends StringReader {
  private final Charset mCharset;

  public Base64EncodedStringReader(String base64, String charsetName) {
    super(decode(Base64Utils.decode(base64), Charset.forName(charsetName)));
    // The charset is looked up again because super() must come first, and the field cannot be set
    // before it.
    mCharset = Charset.forName(charsetName);
  }

  private static String decode(byte[] bytes, Charset charset) {
    // Without a CRLF CRLF, the whole message counts as headers and is decoded as ISO-8859-1.
    int head = bytes.length;
    for (int i = 3; i < bytes.length; i++) {
      if ((bytes[i - 3] == '\r') && (bytes[i - 2] == '\n') && (bytes[i - 1] == '\r') && (bytes[i] == '\n')) {
        // The head includes the blank line, e.g. "A\r\n\r\nB" gives head 5, so only "B" uses the
        // given charset.
        head = i + 1;
        break;
      }
    }
    return new String(bytes, 0, head, StandardCharsets.ISO_8859_1) + new String(bytes, head, bytes.length - head, charset);
  }

  /**
   * The charset the text after the headers was decoded with, so character positions can be turned
   * into byte offsets.
   */
  public Charset getCharset() {
    return mCharset;
  }
}
