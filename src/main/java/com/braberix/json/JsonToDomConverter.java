package com.braberix.json;

import com.braberix.context.Context;
import com.braberix.dom.DomProcessingException;
import com.braberix.dom.TextToDomConverter;
import com.braberix.dom.TextToDomConverterBase;
import com.braberix.dom.TextToDomConverterFactory;

import org.w3c.dom.Document;

/**
 * Converts JSON messages to DOM.
 * <p>
 * This is a facade delegating to a configurable JSON->DOM converter,
 * {@link SmartJsonToDomConverter} by default.
 *
 * @see TextToDomConverter
 */
public class JsonToDomConverter extends TextToDomConverterBase implements TextToDomConverterFactory {

    /**
     * One shared default instance is used by every facade that is not given another converter.
     */
    private static final TextToDomConverter DFLT_CONVERTER = new SmartJsonToDomConverter();

    private TextToDomConverter mConverter = DFLT_CONVERTER;


    public TextToDomConverter getConverter() {
        return mConverter;
    }

    /**
     * Null is ignored, so the facade always has a converter to delegate to.
     */
    public void setConverter(TextToDomConverter converter) {
        if (converter != null)
            mConverter = converter;
    }

    @Override
    public TextToDomConverter getConverter(Context c) { return this; }

    @Override
    public Document convert(String text) throws DomProcessingException {
        return mConverter.convert(text);
    }
}
