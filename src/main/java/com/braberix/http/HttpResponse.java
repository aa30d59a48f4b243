/*
 * Models an HTTP response whose start line is built from the version, status code and reason
 * phrase, starting as 200 "OK".
 */
package com.braberix.http;

public class HttpResponse extends HttpMessageBase {

  private static final Class<?> CLASS = HttpResponse.class;
  private static final String CLASS_NAME = CLASS.getName();
  
  private int mStatusCode = 200;
  private String mStatusReason = "OK";

  public HttpResponse() {}

  public int statusCode() {
    return mStatusCode;
  }

  public String statusReason() {
    return mStatusReason;
  }

  /**
   * The reason comes from HttpStatus.valueOf, and an unknown code gets an empty reason, so
   * status(799) produces the line "HTTP/1.1 799 \r\n" with the trailing space kept.
   */
  public HttpResponse status(int statusCode) {
    mStatusCode = statusCode;
    HttpStatus status = HttpStatus.valueOf(statusCode);
    if (status != null) {
      mStatusReason = status.reason();
    } else {
      mStatusReason = "";
    }
    return this;
  }

  /**
   * A null reason becomes empty; the code is stored without any check.
   */
  public HttpResponse status(int statusCode, String statusReason) {
    mStatusCode = statusCode;
    if (statusReason != null) {
      mStatusReason = statusReason;
    } else {
      mStatusReason = "";
    }
    return this;
  }

  /**
   * Unlike the int overloads, a null argument throws instead of falling back to an empty reason.
   */
  public HttpResponse status(HttpStatus status) {
    String message = CLASS_NAME + ".status(HttpStatus)";
    if (status == null)
      throw new IllegalArgumentException(message + ": " +
          "the http status argument cannot be null");
    mStatusCode = status.code();
    mStatusReason = status.reason();
    return this;
  }

  @Override
  protected void buildStartLine(StringBuilder stringBuilder) {
    String version = httpVersion();
    int statusCode = statusCode();
    String reason = statusReason();
  
    stringBuilder.append(version).append(SP);
    stringBuilder.append("" + statusCode).append(SP);
    stringBuilder.append(reason).append(CRLF);
  }

}
