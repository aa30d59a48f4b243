/*
 * Writes a template in three passes over its placeholders. The first pass evaluates every
 * placeholder except the content-length ones, and uses the ones in the body to turn the raw body
 * length into the rendered one. The second pass stores that length in the context and only then
 * evaluates the content-length placeholders. The third pass streams the raw bytes, putting each
 * value in place of its range. The placeholders must be in document order with ranges that do not
 * overlap.
 */
package com.braberix.output;

import com.braberix.io.RandomAccessSource;
import com.braberix.output.placeholder.ContentLengthPlaceholder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes a template: the raw bytes, with each placeholder's value in place of its byte range.
 * Placeholders are evaluated in document order, content-length ones last, once the rendered body
 * length is known.
 */
public class TemplateRenderer {
  private static final byte[] NO_BYTES = new byte[0];

  public void render(Template template, OutputContext ctx, OutputStream out) throws IOException {
    RandomAccessSource raw = template.getRawOutput();
    List<PlacedPlaceholder> placed = template.getPlaceholders();
    long bodyOffset = template.getBodyOffset();
    byte[][] values = new byte[placed.size()][];

    // Starts from the raw body length and adds each body placeholder's size change. Example: raw
    // length 100 and body offset 40 give 60; a body placeholder over [50, 56) whose value is "abc"
    // then gives 60 + 3 - 6 = 57.
    long contentLength = raw.length() - bodyOffset;
    for (int i = 0; i < values.length; i++) {
      PlacedPlaceholder pp = placed.get(i);
      boolean isContentLength = (pp.getPlaceholder() instanceof ContentLengthPlaceholder);
      values[i] = isContentLength ? NO_BYTES : toBytes(pp.getPlaceholder().getValue(ctx), pp.getCharset());
      // Placeholders in the headers do not change the body length.
      if (pp.getBegin() >= bodyOffset) {
        contentLength += values[i].length - (pp.getEnd() - pp.getBegin());
      }
    }

    ctx.setContentLength(contentLength);
    for (int i = 0; i < values.length; i++) {
      PlacedPlaceholder pp = placed.get(i);
      if (pp.getPlaceholder() instanceof ContentLengthPlaceholder) {
        values[i] = toBytes(pp.getPlaceholder().getValue(ctx), pp.getCharset());
      }
    }

    byte[] buf = new byte[8192];
    long pos = 0;
    for (int i = 0; i < values.length; i++) {
      PlacedPlaceholder pp = placed.get(i);
      // Copies the raw bytes from the previous placeholder's end up to this one's begin.
      copy(raw, pos, pp.getBegin(), buf, out);
      out.write(values[i]);
      pos = pp.getEnd();
    }
    // The raw bytes after the last placeholder, or all of them when there are no placeholders.
    copy(raw, pos, raw.length(), buf, out);
  }

  /**
   * A null value writes nothing; any other value is written as its String.valueOf text in the
   * placeholder's charset.
   */
  private static byte[] toBytes(Object value, Charset charset) {
    return (value == null) ? NO_BYTES : String.valueOf(value).getBytes(charset);
  }

  private static void copy(RandomAccessSource raw, long from, long to, byte[] buf, OutputStream out)
      throws IOException {
    while (from < to) {
      int n = raw.get(from, buf, 0, (int) Math.min(buf.length, to - from));
      // Stops early if the source gives no more bytes, so a short source truncates the output
      // instead of looping.
      if (n <= 0) {
        break;
      }
      out.write(buf, 0, n);
      from += n;
    }
  }
}
