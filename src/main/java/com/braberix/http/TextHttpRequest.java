/*
 * Read-only view of a request's start-line parts, header name-value pairs and text body.
 */
package com.braberix.http;

import java.util.Iterator;
import java.util.Map;

public interface TextHttpRequest {

  public String method();
  
  public String uri();
  
  public String version();
  
  public Iterator<Map.Entry<String, String>> headers();

  
  public String body();

}
