/*
 * Checks how the template parser cuts text into placeholder and scriptlet segments and how it
 * reports an unclosed segment or a Groovy syntax error. Each segment's begin and end are byte
 * offsets in the reader's charset, span the delimiters, and have an exclusive end.
 */
package com.braberix.output.txt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.common.type.BuilderException;
import com.braberix.groovy.GroovyTemplatePlaceholdersBuilder;
import com.braberix.output.txt.TextTemplateParser.Segment;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The template parser's delimiters, byte offsets and error paths.
 */
class TextTemplateParserTest
{
    /**
     * Renders each segment as kind[content]begin-end, joined by spaces, so one string comparison
     * checks every segment in order.
     */
    static String parse(TextTemplateParser.ParserConfig config, String text) throws Exception
    {
        List<Segment> segments = new TextTemplateParser(config).parse(new StringReader(text), StandardCharsets.UTF_8);
        return segments.stream().map(s -> s.getKind() + "[" + s.getContent() + "]" + s.getBegin() + "-" + s.getEnd())
            .collect(Collectors.joining(" "));
    }

    @Test
    void defaultDelimitersGiveByteRangesInTheCharset() throws Exception
    {
        // é is two bytes in UTF-8, so '${' starts at byte 3 and the '}' ends before 9, while '<%'
        // at 11 through the closing '%>' gives 11-24.
        assertEquals("PLACEHOLDER[ a ]3-9 SCRIPTLET[ print 1 ]11-24",
            parse(new TextTemplateParser.ParserConfig(), "\u00e9 ${ a } x<% print 1 %>"));
    }

    @Test
    void configuredDelimitersLongerStartWinsAndEmptyKeepsTheDefault() throws Exception
    {
        TextTemplateParser.ParserConfig config = new TextTemplateParser.ParserConfig();
        config.setBegPlaceholderDelimiter("{");
        config.setEndPlaceholderDelimiter(null);
        config.setBegScriptDelimiter("{%");
        config.setEndScriptDelimiter("");
        // At byte 3 the longer '{%' wins over '{', and the null and empty ends keep '}' and '%>'.
        // With '{' in place of '${', the '$' at byte 10 is plain text and the placeholder starts
        // at 11.
        assertEquals("PLACEHOLDER[a]0-3 SCRIPTLET[ b ]3-10 PLACEHOLDER[c]11-14", parse(config, "{a}{% b %>${c}"));
    }

    @Test
    void unterminatedSegmentAndGroovySyntaxErrorAreReportedWithTheirPosition() throws Exception
    {
        IllegalArgumentException unterminated = assertThrows(IllegalArgumentException.class,
            () -> parse(new TextTemplateParser.ParserConfig(), "ok\n  <% x = 1\n"));
        assertTrue(unterminated.getMessage().contains("'%>' closes the '<%' at line 2, column 3"), unterminated.getMessage());

        GroovyTemplatePlaceholdersBuilder builder = new GroovyTemplatePlaceholdersBuilder();
        builder.setTemplateReader(new StringReader("HTTP/1.1 200 OK\r\n\r\nx=${1 +* 2}"));
        BuilderException syntax = assertThrows(BuilderException.class, builder::build);
        // The 15-byte status line, two CRLFs and 'x=' take 21 bytes, so '${' opens at byte 21.
        assertTrue(syntax.getMessage().contains("template segment at byte 21"), syntax.getMessage());
    }
}
