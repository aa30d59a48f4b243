/*
 * Holds the HTTP version, headers and body shared by requests and responses, and writes them to a
 * stream. The body is kept either as text plus a charset or as raw bytes. Each body setter clears
 * the other form, so exactly one of the two fields is non-null at any time, starting as empty
 * text. Readers convert between the two forms on demand. writeTo emits the subclass's start line
 * and the headers in the headers charset, then the body bytes.
 */
package com.braberix.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class HttpMessageBase implements HttpMessage {

  private static final Class<?> CLASS = HttpMessageBase.class;
  private static final String CLASS_NAME = CLASS.getName();

  protected static final byte[] EMPTY_BYTE_ARRAY = new byte[] {};
  protected static final byte[] EMPTY_BYTE_BODY = EMPTY_BYTE_ARRAY;
  protected static final String EMPTY_TEXT_BODY = "";

  protected static final String CRLF = "\r\n";
  protected static final String SP = " ";

  /**
   * Defaults to "HTTP/1.1"; httpVersion(String) ignores null, so this never becomes null.
   */
  private String mVersion = "HTTP/1.1";
  private HttpHeaders mHeaders = new HttpHeaders();
  private String mBodyText = EMPTY_TEXT_BODY;
  /**
   * Null while the body is text, just as mBodyText is null while the body is binary.
   */
  private byte[] mBodyBytes = null;
  private Charset mBodyCharset = DFLT_BODY_CHARSET;

  protected HttpMessageBase() {}


  
  public void httpVersion(String version) {
    if (version != null) {
      mVersion = version;
    }
  }

  @Override
  public String httpVersion() {
    return mVersion;
  }

  public void header(String value, boolean optional) {
    mHeaders.add(value, optional);
  }

  public void header(String name, String value) {
    mHeaders.add(name, value);
  }
 
  public void header(HttpHeader header, String value) {
    if (header != null) {
      mHeaders.add(header.toString(), value);
    }
  }
 
  public HttpHeaders headers() {
    return mHeaders;
  }

  public void body(String text) {
    body(text, DFLT_BODY_CHARSET);
  }

  /**
   * Charset.forName throws IllegalArgumentException for a null name, unlike bodyCharset(String),
   * which ignores null.
   */
  public void body(String text, String charsetName) {
    Charset charset = Charset.forName(charsetName);
    body(text, charset);
  }

  /**
   * Switches to text mode; a null text is stored as the empty string, so isBodyText stays true.
   */
  public void body(String text, Charset charset) {
    mBodyBytes = null;
    mBodyText = (text == null? EMPTY_TEXT_BODY : text);
    mBodyCharset = charset;
  }

  public void bodyCharset(String charsetName) {
    if (charsetName != null) {
      Charset charset = Charset.forName(charsetName);
      bodyCharset(charset);
    }
  }

  /**
   * A later change of charset also changes how an existing text body is encoded when written.
   */
  public void bodyCharset(Charset charset) {
    if (charset != null) {
      mBodyCharset = charset;
    }
  }

  public Charset bodyCharset() {
    return mBodyCharset;
  }
  
  public void body(byte[] bytes) {
    mBodyText = null;
    mBodyBytes = (bytes == null? EMPTY_BYTE_BODY : bytes);
  }

  protected String bodyText() {
    return mBodyText;
  }

  public boolean isBodyText() {
    return mBodyText != null;
  }

  protected byte[] bodyBytes() {
    return mBodyBytes;
  }

  public boolean isBodyBinary() {
    return mBodyBytes != null;
  }


  public String bodyAsText() {
    return bodyAsText(bodyCharset());
  }

  /**
   * A text body is returned unchanged, and the charset only decodes a binary body; an empty text
   * body gives "".
   */
  public String bodyAsText(Charset charset) {
    String message = CLASS_NAME + ".bodyAsText(Charset)";
    if (charset == null)
      throw new IllegalArgumentException(message + ": " +
          "null charset argument");
    String text = "";
    if (isBodyText()) {
      text = bodyText();
    } else if (isBodyBinary()) {
      byte[] bytes = bodyBytes();
      text = new String(bytes, charset);
    }
    return text;
  }

  /**
   * Text is encoded with the body charset, so "é" yields two bytes under UTF-8 but one under
   * ISO-8859-1.
   */
  public byte[] bodyAsBytes() {
    byte[] bytes = EMPTY_BYTE_BODY;
    if (isBodyBinary()) {
      bytes = bodyBytes();
    } else if (isBodyText()) {
      String text = bodyText();
      bytes = text.getBytes(bodyCharset());
    }
    return bytes;
  }



  protected abstract void buildStartLine(StringBuilder stringBuilder);
  
  /**
   * An IOException from the headers is printed and not propagated, so the start line is still
   * written.
   */
  protected void buildHeaders(StringBuilder stringBuilder) {
    HttpHeaders headers = headers();
    try {
      headers.writeTo(stringBuilder);
    }
    catch (IOException iox) {
      iox.printStackTrace();
    }
  }

  
  @Override
  public final void writeStartLineAndHeadersTo(OutputStream outputStream)
      throws IOException {
    // The start line and headers are built as one string so they reach the stream in a single
    // write.
    StringBuilder headersStringBuilder = new StringBuilder();
    
    buildStartLine(headersStringBuilder);
    
    buildHeaders(headersStringBuilder);
    
    String headerString = headersStringBuilder.toString();
    byte[] headerBytes = headerString.getBytes(HttpMessage.HEADERS_CHARSET);
    outputStream.write(headerBytes);
  }
  
  @Override
  public final void writeBodyTo(OutputStream outputStream) throws IOException {
    if (isBodyBinary()) {
      byte[] bodyBytes = bodyBytes();
      outputStream.write(bodyBytes);
    }
    else if (isBodyText()) {
      String bodyText = bodyText();
      
      
      Charset bodyCharset = bodyCharset();
      byte[] bodyBytes = bodyText.getBytes(bodyCharset);
      outputStream.write(bodyBytes);
    }
  }

  /**
   * The head must precede the body on the stream, so the two calls cannot be swapped.
   */
  @Override
  public final void writeTo(OutputStream outputStream) throws IOException {
    writeStartLineAndHeadersTo(outputStream);
    writeBodyTo(outputStream);
  }
  

}
