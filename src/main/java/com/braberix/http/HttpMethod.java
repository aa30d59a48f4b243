package com.braberix.http;

/**
 * HTTP request methods.
 */
public enum HttpMethod {
  GET, HEAD, POST, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH
}
