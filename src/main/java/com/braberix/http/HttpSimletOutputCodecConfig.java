/*
 * Holds response settings for the HTTP output codecs: byte limits, encodings to apply, Date and
 * server-name header options and a close-connection flag. Each field starts at its DFLT constant
 * or at null. The getters return whatever the setters last stored.
 */
package com.braberix.http;

import com.braberix.simlet.SimletCodecConfigBase;

public class HttpSimletOutputCodecConfig extends SimletCodecConfigBase {

  /**
   * The content limit defaults to Integer.MAX_VALUE, the largest int, so no smaller cap applies
   * unless one is set.
   */
  public static final int DFLT_RESPONSE_MAX_INITIAL_LINE_BYTES = 1024;
  public static final int DFLT_RESPONSE_MAX_HEADER_BYTES = 8192;
  public static final int DFLT_RESPONSE_MAX_CHUNK_BYTES = 10240;
  public static final int DFLT_RESPONSE_MAX_CONTENT_BYTES = Integer.MAX_VALUE;
  public static final boolean DFLT_SET_DATE_HEADER_WHEN_MISSING = true;
  public static final boolean DFLT_SET_DATE_HEADER_WHEN_PRESENT = false;
  public static final boolean DFLT_ALWAYS_CLOSE_CONNECTION = false;

  /**
   * The limit setters store any int as given, including zero or negative values.
   */
  private int mResponseMaxInitialLineBytes = DFLT_RESPONSE_MAX_INITIAL_LINE_BYTES;
  private int mResponseMaxHeaderBytes = DFLT_RESPONSE_MAX_HEADER_BYTES;
  private int mResponseMaxChunkBytes = DFLT_RESPONSE_MAX_CHUNK_BYTES;
  private int mResponseMaxContentBytes = DFLT_RESPONSE_MAX_CONTENT_BYTES;
  /**
   * Null means no encoding is to be applied; the blank checks in the setters map empty or
   * whitespace strings to that same null.
   */
  private String mApplyContentEncoding = null;
  private String mApplyTransferEncoding = null;
  
  /**
   * By default a Date header is added when absent but a present one is left alone.
   */
  private boolean mSetDateWhenMissing = DFLT_SET_DATE_HEADER_WHEN_MISSING;
  private boolean mSetDateWhenPresent = DFLT_SET_DATE_HEADER_WHEN_PRESENT;
  /**
   * Null by default; setApplyServerName stores any value, blank ones included, unlike the encoding
   * setters.
   */
  private String mApplyServerName = null;
  private boolean mAlwaysCloseConnection = DFLT_ALWAYS_CLOSE_CONNECTION;

  public HttpSimletOutputCodecConfig() {}
  

  public int getResponseMaxInitialLineBytes() {
    return mResponseMaxInitialLineBytes;
  }

  public void setResponseMaxInitialLineBytes(int maxInitLenBytes) {
    mResponseMaxInitialLineBytes = maxInitLenBytes;
  }

  public int getResponseMaxHeaderBytes() {
    return mResponseMaxHeaderBytes;
  }

  public void setResponseMaxHeaderBytes(int maxHdrLenBytes) {
    mResponseMaxHeaderBytes = maxHdrLenBytes;
  }

  public int getResponseMaxChunkBytes() {
    return mResponseMaxChunkBytes;
  }

  public void setResponseMaxChunkBytes(int maxChunkBytes) {
    mResponseMaxChunkBytes = maxChunkBytes;
  }

  public int getResponseMaxContentBytes() {
    return mResponseMaxContentBytes;
  }

  public void setResponseMaxContentBytes(int maxContentBytes) {
    mResponseMaxContentBytes = maxContentBytes;
  }


  
  public String getApplyContentEncoding() {
    return mApplyContentEncoding;
  }

  public void setApplyContentEncoding(String contentEncoding) {
    // A blank value means no encoding; a non-blank value is kept as given
    if (contentEncoding != null && contentEncoding.trim().length() == 0) {
      contentEncoding = null;
    }
    mApplyContentEncoding = contentEncoding;
  }

  public String getApplyTransferEncoding() {
    return mApplyTransferEncoding;
  }

  public void setApplyTransferEncoding(String transferEncoding) {
    // Same rule as for content encoding: "  " becomes null, while " chunked " is stored with its
    // spaces.
    if (transferEncoding != null && transferEncoding.trim().length() == 0) {
      transferEncoding = null;
    }
    mApplyTransferEncoding = transferEncoding;
  }
  
  
  
  public boolean getSetDateWhenMissing() {
    return mSetDateWhenMissing;
  }

  public void setSetDateWhenMissing(boolean setDateWhenMissing) {
    mSetDateWhenMissing = setDateWhenMissing;
  }

  public boolean getSetDateWhenPresent() {
    return mSetDateWhenPresent;
  }

  public void setSetDateWhenPresent(boolean setDateWhenPresent) {
    mSetDateWhenPresent = setDateWhenPresent;
  }

  public String getApplyServerName() {
    return mApplyServerName;
  }

  public void setApplyServerName(String serverName) {
    mApplyServerName = serverName;
  }

  
  
  /**
   * Defaults to false, leaving the codec's own keep-alive setting to decide unless this is
   * switched on.
   */
  public void setAlwaysCloseConnection(boolean closeConnection) {
    mAlwaysCloseConnection = closeConnection;
  }
  
  public boolean getAlwaysCloseConnection() {
    return mAlwaysCloseConnection;
  }

}
