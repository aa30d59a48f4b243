package com.braberix.http.recorder;

import com.braberix.AbstractAPIRecorder;

/**
 * Concrete recorder for HTTP traffic; the base class does the work and reads its names and traffic
 * type through the three overrides below.
 */
public class APIRecorder extends AbstractAPIRecorder {

    private static final Class CLASS = APIRecorder.class;
    /**
     * Derived from the class, so renaming the class changes the program name.
     */
    private static final String PROGRAM_NAME = CLASS.getSimpleName();
    private static final String LOGGING_NAME = "HTTP API Recorder";
    private static final String TRAFFIC_TYPE = "http";

    /**
     * Private, so an instance is only made by main.
     */
    private APIRecorder(String[] args) {
        super(args);
    }


    @Override protected String getLoggingName() { return LOGGING_NAME; }
    @Override protected String getProgramName() { return PROGRAM_NAME; }
    @Override protected String getTrafficType() { return TRAFFIC_TYPE; }

    /**
     * Main method. This is the program entry point.
     * @param args command line args passed in.
     * @throws Exception if any unexpected fatal system exception happens.
     */
    public static void main(String[] args) throws Exception {
        new APIRecorder(args).launch();
    }

}
