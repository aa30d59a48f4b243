/*
 * Checks both JSON to DOM converters alike: an object or an array becomes a document whose root
 * text content joins the values, leading CR, LF and spaces are skipped, input of only whitespace
 * yields null, and truncated JSON throws DomProcessingException.
 */
package com.braberix.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.braberix.dom.DomProcessingException;
import com.braberix.dom.TextToDomConverter;

import org.junit.jupiter.api.Test;

/**
 * The JSON to DOM converters that a JSON facade takes in place of its default.
 */
class JsonToDomConvertersTest
{
    @Test
    void leadingWhitespaceAndMalformedJson() throws Exception
    {
        for (TextToDomConverter converter : new TextToDomConverter[] {new UnsafeJsonToDomConverter(), new SafeJsonToDomConverter()})
        {
            // The simple class name labels each assertion, so a failure shows which converter
            // broke.
            String name = converter.getClass().getSimpleName();
            assertEquals("3", converter.convert("{\"qty\":3}").getDocumentElement().getTextContent(), name);
            assertEquals("3", converter.convert("\r\n  {\"qty\":3}").getDocumentElement().getTextContent(), name);
            // The array values 1 and 2 become the text "12", since the root's text content
            // concatenates its children.
            assertEquals("12", converter.convert("\n[1,2]").getDocumentElement().getTextContent(), name);
            assertNull(converter.convert(" \n"), name);
            assertThrows(DomProcessingException.class, () -> converter.convert("{\"qty\":"), name);
        }
    }
}
