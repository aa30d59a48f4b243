package com.braberix.groovy;

import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;
import com.braberix.io.Base64EncodedStringReader;
import com.braberix.output.PlacedPlaceholder;
import com.braberix.output.Placeholder;
import com.braberix.output.txt.TextTemplateParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the placed placeholders of a template, in document order: a "${name}" naming a defined
 * placeholder uses it, any other "${...}" becomes a Groovy expression and a "<% ... %>" a Groovy
 * scriptlet. Offsets are bytes in the template charset (that of a Base64EncodedStringReader, else
 * UTF-8).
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

    Charset charset = (mTemplateReader instanceof Base64EncodedStringReader)
        ? ((Base64EncodedStringReader) mTemplateReader).getCharset() : StandardCharsets.UTF_8;
    List<PlacedPlaceholder> placed = new ArrayList<>();
    try (Reader reader = mTemplateReader) {
      TextTemplateParser parser = new TextTemplateParser(mParserConfig);
      for (TextTemplateParser.Segment segment : parser.parse(reader, charset)) {
        placed.add(new PlacedPlaceholder(toPlaceholder(segment), segment.getBegin(), segment.getEnd(), charset));
      }
    }
    catch (IOException | IllegalArgumentException ex) {
      throw new BuilderException(location + ": " + ex.getMessage(), ex);
    }
    return placed;
  }

  private Placeholder toPlaceholder(TextTemplateParser.Segment segment) {
    try {
      if (segment.getKind() == TextTemplateParser.Segment.Kind.SCRIPTLET) {
        return new GroovyScriptletPlaceholder(segment.getContent());
      }
      Placeholder placeholder = findDefined(segment.getContent().trim());
      return (placeholder != null) ? placeholder : new GroovyExpressionPlaceholder(segment.getContent());
    }
    catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException("template segment at byte " + segment.getBegin() + ": " + ex.getMessage(), ex);
    }
  }

  private Placeholder findDefined(String name) {
    for (Object object : mPlaceholders) {
      Placeholder placeholder = (Placeholder) object;
      if (name.equals(placeholder.getName())) {
        return placeholder;
      }
    }
    return null;
  }
}
