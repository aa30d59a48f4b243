package com.braberix.http.dsl.response;

import com.braberix.common.base64.Base64Utils;
import com.braberix.dsl.common.FileObjectDslToGear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills an {@link HttpResponse} from the 'status', 'reason', 'version', 'headers' and 'body'
 * fields of a response config.
 */
public final class HttpResponseObjectDslToGear {
  private static final Class<?> CLASS = HttpResponseObjectDslToGear.class;
  private static final String CLASS_NAME = CLASS.getName();

  private static final String DFLT_CHARSET_NAME = "UTF-8";
  /**
   * Case-insensitive. For example, "text/html; Charset = \"iso-8859-1\"" gives iso-8859-1; the
   * value stops at a quote, ';' or whitespace.
   */
  private static final Pattern CHARSET_PATTERN = Pattern.compile("(?i)charset\\s*=\\s*\"?([^\";\\s]+)");

  /**
   * What the body config turned out to be; the fields are read directly.
   */
  public static class HttpBodyStruct {
    public boolean isBodyEmpty;
    public boolean isBodyText;
    public FileObjectDslToGear.FileObject fileObject;
  }

  private HttpResponseObjectDslToGear() {
  }

  /**
   * 'status' (200 by default), with 'reason' when given, and 'version'.
   */
  public static void processInitialLineConfig(Map<String, Object> map, HttpResponse r) {
    Integer status = UniStruct2Gear.getOptionalInteger(map, "status");
    // A missing 'status' means 200.
    int code = (status != null) ? status : 200;
    String reason = UniStruct2Gear.getOptionalString(map, "reason");
    if (reason != null) {
      r.status(code, reason);
    }
    else {
      r.status(code);
    }
    r.httpVersion(UniStruct2Gear.getOptionalString(map, "version"));
  }

  /**
   * 'headers' as a list of "Name: value" lines or {Name: value} maps, or as a map. A line without
   * ':' is written as is, with no CRLF (e.g. a placeholder that expands to header lines).
   */
  public static void convertHeadersConfig(Map<String, Object> map, HttpResponse r) {
    String location = CLASS_NAME + ".convertHeadersConfig(Map<String, Object>, HttpResponse)";
    Object headers = map.get("headers");
    if (headers == null) {
      return;
    }
    if (headers instanceof Map) {
      addHeaders((Map<?, ?>) headers, r);
    }
    else if (headers instanceof List) {
      for (Object elem : (List<?>) headers) {
        if (elem instanceof String) {
          String line = (String) elem;
          int colon = line.indexOf(':');
          if (colon < 0) {
            r.header(line, true);
          }
          else {
            r.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
          }
        }
        else if (elem instanceof Map) {
          addHeaders((Map<?, ?>) elem, r);
        }
        else {
          throw new IllegalArgumentException(location + ": " + "unsupported header element: " + elem);
        }
      }
    }
    else {
      throw new IllegalArgumentException(location + ": " + "unsupported 'headers': " + headers);
    }
  }

  /**
   * 'body' as text, {base64: ..} or {file: path, binary: bool, charset: cs}. The charset is the
   * body's 'charset', else the response's 'charset', else the one in Content-Type, else UTF-8.
   * A file body is not read here: it is returned in the struct.
   */
  public static HttpBodyStruct processBodyConfig(Map<String, Object> map, HttpResponse r) {
    String location = CLASS_NAME + ".processBodyConfig(Map<String, Object>, HttpResponse)";
    Object body = map.get("body");

    // A charset inside the body map wins over the response-level one.
    String charsetName = (body instanceof Map)
        ? UniStruct2Gear.getOptionalString((Map<String, Object>) body, "charset") : null;
    if (charsetName == null) {
      charsetName = UniStruct2Gear.getOptionalString(map, "charset");
    }
    if (charsetName == null) {
      // Content-Type is read from headers already on the response, so convertHeadersConfig must
      // run before this method to have any effect here.
      String contentType = r.headers().get("Content-Type");
      Matcher m = (contentType != null) ? CHARSET_PATTERN.matcher(contentType) : null;
      charsetName = (m != null && m.find()) ? m.group(1) : DFLT_CHARSET_NAME;
    }
    // Set even for an empty or binary body.
    r.bodyCharset(charsetName);

    HttpBodyStruct struct = new HttpBodyStruct();
    // A missing body and an empty string both count as an empty text body.
    if (body == null || "".equals(body)) {
      struct.isBodyEmpty = true;
      struct.isBodyText = true;
    }
    else if (body instanceof String) {
      r.body((String) body, charsetName);
      struct.isBodyText = true;
    }
    else if (body instanceof Map && ((Map<?, ?>) body).get("base64") != null) {
      r.body(Base64Utils.decode(String.valueOf(((Map<?, ?>) body).get("base64"))));
      struct.isBodyText = false;
    }
    else if (body instanceof Map && ((Map<?, ?>) body).get("file") != null) {
      struct.fileObject = FileObjectDslToGear.toFileObject((Map<String, Object>) body);
      // A file body is text unless its config marks it binary.
      struct.isBodyText = !struct.fileObject.binary;
    }
    else {
      throw new IllegalArgumentException(location + ": " + "unsupported 'body': " + body);
    }
    return struct;
  }

  /**
   * The whole response (start line, headers and body) Base64 encoded.
   */
  public static String base64Encode(HttpResponse r) {
    String location = CLASS_NAME + ".base64Encode(HttpResponse)";
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    try {
      r.writeTo(bo);
    }
    catch (IOException ex) {
      throw new UncheckedIOException(location + ": " + ex, ex);
    }
    return Base64Utils.encode(bo.toByteArray());
  }

  private static void addHeaders(Map<?, ?> headers, HttpResponse r) {
    for (Map.Entry<?, ?> entry : headers.entrySet()) {
      // Keys and values are turned into text with String.valueOf, so a null becomes "null".
      String name = String.valueOf(entry.getKey());
      // A list value repeats the header.
      if (entry.getValue() instanceof List) {
        for (Object value : (List<?>) entry.getValue()) {
          r.header(name, String.valueOf(value));
        }
      }
      else {
        r.header(name, String.valueOf(entry.getValue()));
      }
    }
  }
}
