package com.braberix.testing;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a raw text request against a running simulator, writing the raw reply.
 */
public abstract class TextApiSimulationRunner {
   /**
    * Implementations send the request read from is and write the reply to os.
    */
   public abstract void simulate(InputStream is, OutputStream os) throws Exception;
}
