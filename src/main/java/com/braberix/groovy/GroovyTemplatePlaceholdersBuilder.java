package com.braberix.groovy;

import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;
import com.braberix.io.Base64EncodedStringReader;
import com.braberix.io.CompositeStringReader;
import com.braberix.output.PlacedPlaceholder;
import com.braberix.output.Placeholder;
import com.braberix.output.txt.TextTemplateParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the placed placeholders of a template, in document order: a "${name}" naming a defined
 * placeholder uses it, any other "${...}" becomes a Groovy expression and a "<% ... %>" a Groovy
 * scriptlet. Offsets are bytes: ISO-8859-1 up to the first blank line, then the template charset
 * (that of a Base64EncodedStringReader or CompositeStringReader, else UTF-8).
 */
public class GroovyTemplatePlaceholdersBuilder implements Builder<List<PlacedPlaceholder>> {
  private static final Class<?> CLASS = GroovyTemplatePlaceholdersBuilder.class;
  private static final String CLASS_NAME = CLASS.getName();

  private TextTemplateParser.ParserConfig mParserConfig = new TextTemplateParser.ParserConfig();
  private List<?> mPlaceholders = new ArrayList<>();
  private Reader mTemplateReader = null;

  public GroovyTemplatePlaceholdersBuilder() {
  }

  public void setParserConfig(TextTemplateParser.ParserConfig parserConfig) {
    mParserConfig = parserConfig;
  }

  public void setPlaceholders(List<?> placeholders) {
    mPlaceholders = placeholders;
  }

  public void setTemplateReader(Reader templateReader) {
    mTemplateReader = templateReader;
  }

  @Override
  public List<PlacedPlaceholder> build() throws BuilderException {
    String location = CLASS_NAME + ".build()";

    // Only these two reader types carry a charset; for any other reader, the byte offsets assume
    // UTF-8.
    Charset charset = (mTemplateReader instanceof Base64EncodedStringReader)
        ? ((Base64EncodedStringReader) mTemplateReader).getCharset()
        : (mTemplateReader instanceof CompositeStringReader)
        ? ((CompositeStringReader) mTemplateReader).getCharset() : StandardCharsets.UTF_8;
    List<PlacedPlaceholder> placed = new ArrayList<>();
    // The reader is closed after reading, so the same reader cannot be built from twice.
    try (Reader reader = mTemplateReader) {
      StringWriter writer = new StringWriter();
      reader.transferTo(writer);
      String text = writer.toString();
      // The start line and headers, up to the first blank line, are ISO-8859-1 whatever the body
      // charset: one byte per char, so the body offsets start at the head's char count
      int head = text.indexOf("\r\n\r\n");
      // Only a CRLF blank line ends the head. Without one, the whole text is head and the body is
      // empty. Otherwise the head includes the four separator chars, so a 20-char header block
      // gives a head of 24.
      head = (head < 0) ? text.length() : (head + 4);
      TextTemplateParser parser = new TextTemplateParser(mParserConfig);
      addPlaced(placed, parser.parse(new StringReader(text.substring(0, head)), StandardCharsets.ISO_8859_1),
                0, StandardCharsets.ISO_8859_1);
      addPlaced(placed, parser.parse(new StringReader(text.substring(head)), charset), head, charset);
    }
    catch (IOException | IllegalArgumentException ex) {
      // Compile errors from Groovy segments arrive here with their byte position already in the
      // message.
      throw new BuilderException(location + ": " + ex.getMessage(), ex);
    }
    return placed;
  }

  private void addPlaced(List<PlacedPlaceholder> placed, List<TextTemplateParser.Segment> segments,
                         long offset, Charset charset) {
    for (TextTemplateParser.Segment segment : segments) {
      // Segment bounds are relative to their own part; adding the offset makes them absolute for
      // the whole template.
      placed.add(new PlacedPlaceholder(toPlaceholder(segment, offset), offset + segment.getBegin(),
                                       offset + segment.getEnd(), charset));
    }
  }

  private Placeholder toPlaceholder(TextTemplateParser.Segment segment, long offset) {
    try {
      if (segment.getKind() == TextTemplateParser.Segment.Kind.SCRIPTLET) {
        return new GroovyScriptletPlaceholder(segment.getContent());
      }
      // The lookup uses the trimmed content, so "${ name }" matches a placeholder named "name".
      // Scriptlets are never looked up.
      Placeholder placeholder = findDefined(segment.getContent().trim());
      return (placeholder != null) ? placeholder : new GroovyExpressionPlaceholder(segment.getContent());
    }
    catch (IllegalArgumentException ex) {
      // The absolute byte offset is prefixed so a compile error points to its place in the whole
      // template.
      throw new IllegalArgumentException("template segment at byte " + (offset + segment.getBegin()) + ": " + ex.getMessage(), ex);
    }
  }

  private Placeholder findDefined(String name) {
    for (Object object : mPlaceholders) {
      Placeholder placeholder = (Placeholder) object;
      // The first placeholder with a matching name wins. Every element must be a Placeholder, or
      // the cast throws ClassCastException.
      if (name.equals(placeholder.getName())) {
        return placeholder;
      }
    }
    return null;
  }
}
