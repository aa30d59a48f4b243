/*
 * Lets a converter serve where a factory is expected: subclasses supply convert, and getConverter
 * returns the converter itself for every context.
 */
package com.braberix.dom;

import com.braberix.context.Context;

import org.w3c.dom.Document;

/**
 * A converter that is its own factory.
 */
public abstract class TextToDomConverterBase implements TextToDomConverter, TextToDomConverterFactory {

    @Override
    public abstract Document convert(String text) throws DomProcessingException;

    @Override
    public TextToDomConverter getConverter(Context c) {
        return this;
    }

}
