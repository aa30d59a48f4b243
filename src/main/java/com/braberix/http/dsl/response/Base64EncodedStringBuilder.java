/*
 * Decodes a Base64 string once, in the constructor, and returns that same decoded text from every
 * build() call.
 */
package com.braberix.http.dsl.response;

import com.braberix.common.base64.Base64Utils;
import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;

class Base64EncodedStringBuilder implements Builder<String> {
  private final String mString;

  public Base64EncodedStringBuilder(String string, String charsetForDecode) {
    // Any decoding failure is therefore raised here, not from build().
    mString = Base64Utils.decode(string, charsetForDecode);
  }

  public String build() throws BuilderException {
    return mString;
  }
}
