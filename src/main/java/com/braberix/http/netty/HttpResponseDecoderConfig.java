package com.braberix.http.netty;

/**
 * Mutable holder of response decoding limits. Each field starts at its DFLT_ value, and setters
 * store the value exactly as given.
 */
public class HttpResponseDecoderConfig {
    
    // Maximum initial line length.
    //   - In an HTTP response this is the status line: e.g. 'HTTP/<version> <status> <reason>'.
    private int mResponseMaxInitialLineBytes = DFLT_RESPONSE_MAX_INITIAL_LINE_BYTES;
    public static final int DFLT_RESPONSE_MAX_INITIAL_LINE_BYTES = 1024;

    // Maximum HTTP header size.
    private int mResponseMaxHeaderBytes = DFLT_RESPONSE_MAX_HEADER_BYTES;
    /**
     * 8 * 1024 = 8192 bytes for all header lines together.
     */
    public static final int DFLT_RESPONSE_MAX_HEADER_BYTES = 8 * 1024;

    // Maximum body chunk size.
    private int mResponseMaxChunkBytes = DFLT_RESPONSE_MAX_CHUNK_BYTES;
    /**
     * 10 * 1024 = 10240 bytes per body chunk.
     */
    public static final int DFLT_RESPONSE_MAX_CHUNK_BYTES = 10 * 1024;

    // Maximum body size of the whole message in bytes.
    //   - Note: does not include trailing headers.
    private int mResponseMaxContentBytes = DFLT_RESPONSE_MAX_CONTENT_BYTES;
    /**
     * Integer.MAX_VALUE leaves the body bounded only by the int range, about 2 GiB.
     */
    public static final int DFLT_RESPONSE_MAX_CONTENT_BYTES = Integer.MAX_VALUE;

    // Response IO buffer size.
    private int mBufferSize = DFLT_BUFFER_SIZE;
    /**
     * 4 * 1024 = 4096 bytes.
     */
    public static final int DFLT_BUFFER_SIZE = 4 * 1024;


    /**
     * Returns the maximum size of an HTTP response's initial line (status line).
     */
    public int getResponseMaxInitialLineBytes() {
        return mResponseMaxInitialLineBytes;
    }

    public void setResponseMaxInitialLineBytes( int mResponseMaxInitialLineBytes ) {
        this.mResponseMaxInitialLineBytes = mResponseMaxInitialLineBytes;
    }

    /**
     * Returns the maximum size of the HTTP response header section(s).
     */
    public int getResponseMaxHeaderBytes() {
        return mResponseMaxHeaderBytes;
    }

    public void setResponseMaxHeaderBytes( int mResponseMaxHeaderBytes ) {
        this.mResponseMaxHeaderBytes = mResponseMaxHeaderBytes;
    }

    /**
     * Returns the maximum size of an HTTP response chunk of the message body.
     */
    public int getResponseMaxChunkBytes() {
        return mResponseMaxChunkBytes;
    }

    public void setResponseMaxChunkBytes( int mResponseMaxChunkBytes ) {
        this.mResponseMaxChunkBytes = mResponseMaxChunkBytes;
    }

    /**
     * Returns the maximum size of an HTTP response body.
     * Note: does not include trailing headers.
     */
    public int getResponseMaxContentBytes() {
        return mResponseMaxContentBytes;
    }

    public void setResponseMaxContentBytes( int mResponseMaxContentBytes ) {
        this.mResponseMaxContentBytes = mResponseMaxContentBytes;
    }

    /**
     * Returns the size of the response IO buffer.
     */
    public int getBufferSize() {
        return mBufferSize;
    }

    public void setBufferSize( int mBufferSize ) {
        this.mBufferSize = mBufferSize;
    }

    /**
     * Returns the class default, not the buffer size set on any instance.
     */
    public static int getDfltBufferSize() {
        return DFLT_BUFFER_SIZE;
    }

}
