/*
 * Models an HTTP request whose start line is built from its method, URI and version. The setters
 * return this so calls can be chained.
 */
package com.braberix.http;

public class HttpRequest extends HttpMessageBase
{
  private String mMethod = null;
  private String mUri = null;

  public HttpRequest() {}

  public HttpRequest(HttpMethod method) {
    method(method);
  }
  
  public HttpRequest(HttpMethod method, String uri) {
    method(method);
    uri(uri);
  }
  
  public HttpRequest(String method) {
    method(method);
  }

  public HttpRequest(String method, String uri) {
    method(method);
    uri(uri);
  }

  public String method() {
    return mMethod;
  }
  
  public String uri() {
    return mUri;
  }
  
  /**
   * Ignores null, while method(String) stores null as given.
   */
  public HttpRequest method(HttpMethod method) {
    if (method != null) {
      mMethod = method.name();
    }
    return this;
  }

  public HttpRequest method(String method) {
    mMethod = method;
    return this;
  }
  
  public HttpRequest uri(String uri) {
    mUri = uri;
    return this;
  }

  @Override
  protected void buildStartLine(StringBuilder stringBuilder) {
    String method = method();
    String uri = uri();
    String version = httpVersion();
  
    // Method GET and uri "/a" yield "GET /a HTTP/1.1\r\n"; an unset method or uri appends the text
    // "null".
    stringBuilder.append(method).append(SP);
    stringBuilder.append(uri).append(SP);
    stringBuilder.append(version).append(CRLF);
  }
}
