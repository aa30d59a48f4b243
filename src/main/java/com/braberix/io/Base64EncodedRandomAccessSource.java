package com.braberix.io;

import com.braberix.common.base64.Base64Utils;

/**
 * A source over the bytes of a Base64 text, decoded once.
 */
public class Base64EncodedRandomAccessSource extends ByteArrayRandomAccessSource {

  public Base64EncodedRandomAccessSource(String base64) {
    // The text is decoded once here; every read copies from the decoded bytes.
    super(Base64Utils.decode(base64));
  }
}
