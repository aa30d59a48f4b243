/*
 * Reads the whole text into memory and scans forward from the end of the previous segment. It
 * finds the nearest begin delimiter of either kind, then the first matching end delimiter after
 * it. It records the content and the segment's byte range, and resumes after that end delimiter.
 * Byte offsets come from encoding only the text between segments and each segment itself, and
 * adding these to a running total, so each character is encoded once. ParserConfig supplies the
 * four delimiters.
 */
package com.braberix.output.txt;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the placeholders (default "${ ... }") and scriptlets (default "<% ... %>") of a template
 * text, with their byte ranges in the text encoded with a given charset. There is no escape
 * syntax; the first end delimiter closes a segment.
 */
public class TextTemplateParser {
  private static final Class<?> CLASS = TextTemplateParser.class;
  private static final String CLASS_NAME = CLASS.getName();

  /**
   * The delimiters. A null or empty value keeps the default.
   */
  public static class ParserConfig {
    private String mBegPlaceholderDelimiter = "${";
    private String mEndPlaceholderDelimiter = "}";
    private String mBegScriptDelimiter = "<%";
    private String mEndScriptDelimiter = "%>";

    public ParserConfig() {
    }

    public String getBegPlaceholderDelimiter() {
      return mBegPlaceholderDelimiter;
    }

    public void setBegPlaceholderDelimiter(String delimiter) {
      // A null or empty argument keeps the value set now, which is the default only if no earlier
      // call changed it.
      mBegPlaceholderDelimiter = orDefault(delimiter, mBegPlaceholderDelimiter);
    }

    public String getEndPlaceholderDelimiter() {
      return mEndPlaceholderDelimiter;
    }

    public void setEndPlaceholderDelimiter(String delimiter) {
      mEndPlaceholderDelimiter = orDefault(delimiter, mEndPlaceholderDelimiter);
    }

    public String getBegScriptDelimiter() {
      return mBegScriptDelimiter;
    }

    public void setBegScriptDelimiter(String delimiter) {
      mBegScriptDelimiter = orDefault(delimiter, mBegScriptDelimiter);
    }

    public String getEndScriptDelimiter() {
      return mEndScriptDelimiter;
    }

    public void setEndScriptDelimiter(String delimiter) {
      mEndScriptDelimiter = orDefault(delimiter, mEndScriptDelimiter);
    }

    private static String orDefault(String value, String dflt) {
      return ((value == null) || value.isEmpty()) ? dflt : value;
    }
  }

  /**
   * A placeholder or scriptlet: the text between its delimiters and the byte range [begin, end)
   * of the whole segment, delimiters included.
   */
  public static final class Segment {
    public enum Kind { PLACEHOLDER, SCRIPTLET }

    private final Kind mKind;
    private final String mContent;
    private final long mBegin;
    private final long mEnd;

    Segment(Kind kind, String content, long begin, long end) {
      mKind = kind;
      mContent = content;
      mBegin = begin;
      mEnd = end;
    }

    public Kind getKind() {
      return mKind;
    }

    public String getContent() {
      return mContent;
    }

    public long getBegin() {
      return mBegin;
    }

    public long getEnd() {
      return mEnd;
    }
  }

  private final ParserConfig mConfig;

  public TextTemplateParser(ParserConfig config) {
    mConfig = config;
  }

  /**
   * Returns the segments in document order. An unterminated segment is an
   * IllegalArgumentException giving its line and column.
   */
  public List<Segment> parse(Reader reader, Charset charset) throws IOException {
    String text = readAll(reader);
    String begPh = mConfig.getBegPlaceholderDelimiter();
    String begScript = mConfig.getBegScriptDelimiter();

    List<Segment> segments = new ArrayList<>();
    int pos = 0;
    long bytePos = 0;
    while (true) {
      int phIdx = text.indexOf(begPh, pos);
      int scriptIdx = text.indexOf(begScript, pos);
      if ((phIdx < 0) && (scriptIdx < 0)) {
        break;
      }

      // When both begin delimiters occur at the same index, the longer one wins. For example, with
      // "<" for placeholders and "<%" for scriptlets, "<%" starts a scriptlet; with equal lengths
      // the placeholder wins. A missing placeholder delimiter means a scriptlet was found, because
      // the loop has already stopped when neither is found.
      boolean isScript = (phIdx < 0) || ((scriptIdx >= 0) && ((scriptIdx < phIdx)
          || ((scriptIdx == phIdx) && (begScript.length() > begPh.length()))));
      int begIdx = isScript ? scriptIdx : phIdx;
      String beg = isScript ? begScript : begPh;
      String end = isScript ? mConfig.getEndScriptDelimiter() : mConfig.getEndPlaceholderDelimiter();

      // The search starts after the begin delimiter. So "${a${b}}" closes at the first "}", giving
      // the content "a${b" and leaving the last "}" as plain text.
      int endIdx = text.indexOf(end, begIdx + beg.length());
      if (endIdx < 0) {
        throw new IllegalArgumentException(CLASS_NAME + ".parse(Reader, Charset)" + ": " +
            "no '" + end + "' closes the '" + beg + "' at " + position(text, begIdx));
      }
      int afterIdx = endIdx + end.length();

      // Example in UTF-8: for "é${x}", "é" is 2 bytes, so begByte is 2, and the 4-byte segment
      // gives endByte 6.
      long begByte = bytePos + byteLength(text, pos, begIdx, charset);
      long endByte = begByte + byteLength(text, begIdx, afterIdx, charset);
      String content = text.substring(begIdx + beg.length(), endIdx);
      segments.add(new Segment(isScript ? Segment.Kind.SCRIPTLET : Segment.Kind.PLACEHOLDER,
                               content, begByte, endByte));
      // Both the character and byte positions move past the segment, so the next gap is measured
      // from its end.
      pos = afterIdx;
      bytePos = endByte;
    }
    return segments;
  }

  private static String readAll(Reader reader) throws IOException {
    StringWriter writer = new StringWriter();
    // Reads to the end of the reader without closing it; closing stays with the caller.
    reader.transferTo(writer);
    return writer.toString();
  }

  private static long byteLength(String text, int from, int to, Charset charset) {
    return text.substring(from, to).getBytes(charset).length;
  }

  private static String position(String text, int idx) {
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < idx; i++) {
      if (text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return "line " + line + ", column " + (idx - lineStart + 1);
  }
}
