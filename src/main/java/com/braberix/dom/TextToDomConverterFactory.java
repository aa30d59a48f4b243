package com.braberix.dom;

import com.braberix.context.Context;

/**
 * Chooses a {@link TextToDomConverter} for a context.
 */
public interface TextToDomConverterFactory {

    /**
     * @return the converter to use, or null if none applies
     */
    TextToDomConverter getConverter(Context c);

}
