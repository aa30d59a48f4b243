package com.braberix.dom;

import com.braberix.context.Context;

import java.util.List;

/**
 * Gives the converter of the first entry whose matcher matches the context.
 */
public class ConditionalTextToDomConverterFactory implements TextToDomConverterFactory {

    private final List<ConditionalTextToDomConverter> mConverters;

    public ConditionalTextToDomConverterFactory(List<ConditionalTextToDomConverter> converters) {
        // The list is held as given, not copied. Its order decides which converter wins.
        mConverters = converters;
    }

    /**
     * @return the converter of the first matching entry, or null if none matches
     */
    @Override
    public TextToDomConverter getConverter(Context c) {
        for (ConditionalTextToDomConverter converter : mConverters) {
            if (converter.getMatcher().match(c)) {
                return converter.getConverter();
            }
        }
        // Callers must handle null when no matcher applies.
        return null;
    }

}
