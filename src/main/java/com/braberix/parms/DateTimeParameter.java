package com.braberix.parms;

import com.braberix.context.Context;
import com.braberix.output.formatter.DateValueFormatter;

import java.util.Date;

/**
 * A parameter whose value is the current date/time formatted by the configured formatter.
 */
public class DateTimeParameter extends ParameterBase {

    /**
     * Must be set before use; there is no default formatter.
     */
    private DateValueFormatter mFormatter = null;

    public void setFormatter(DateValueFormatter formatter) {
        mFormatter = formatter;
    }

    @Override
    protected String doGetValue(Context c) {
        // A new value on each evaluation.
        return mFormatter.format(new Date());
    }
}
