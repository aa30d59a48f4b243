package com.braberix.common.base64;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64 (RFC 4648 basic alphabet, no line breaks) encoding and decoding.
 */
public final class Base64Utils {

  private Base64Utils() {
  }

  public static String encode(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  public static byte[] decode(String base64) {
    // Throws IllegalArgumentException for characters outside the basic alphabet, including line
    // breaks and URL-safe characters.
    return Base64.getDecoder().decode(base64);
  }

  /**
   * Decodes the bytes, then the text they hold in the named charset.
   */
  public static String decode(String base64, String charsetName) {
    // An unknown charset name throws.
    return new String(decode(base64), Charset.forName(charsetName));
  }
}
