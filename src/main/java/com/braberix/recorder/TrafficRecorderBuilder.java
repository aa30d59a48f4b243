package com.braberix.recorder;

import com.braberix.common.type.Builder;
import com.braberix.launcher.CliLauncherArgs;

import javax.net.ssl.KeyManagerFactory;

/**
 * Base of the builders of traffic recorder servers, one per traffic type. Subclasses read the
 * settings below in {@link #doBuild()}.
 */
public abstract class TrafficRecorderBuilder {

    private static final String CLASS_NAME = TrafficRecorderBuilder.class.getName();

    private String mLocalHost = null;
    /**
     * Stays -1 until set, so build() rejects a builder whose port was never given.
     */
    private int mLocalPort = -1;
    /**
     * Null means no TLS.
     */
    private Builder<KeyManagerFactory> mKeyManagerFactoryBuilder = null;
    private String mRecordingDirectory = null;
    private CliLauncherArgs mLauncherArgs = null;

    public String getLocalHost() { return mLocalHost; }

    public void setLocalHost(String localHost) { mLocalHost = localHost; }

    public int getLocalPort() { return mLocalPort; }

    public void setLocalPort(int localPort) { mLocalPort = localPort; }

    public Builder<KeyManagerFactory> getKeyManagerFactoryBuilder() { return mKeyManagerFactoryBuilder; }

    public void setKeyManagerFactoryBuilder(Builder<KeyManagerFactory> builder) {
        mKeyManagerFactoryBuilder = builder;
    }

    public String getRecordingDirectory() { return mRecordingDirectory; }

    public void setRecordingDirectory(String recordingDirectory) {
        mRecordingDirectory = recordingDirectory;
    }

    public CliLauncherArgs getLauncherArgs() { return mLauncherArgs; }

    public void setLauncherArgs(CliLauncherArgs launcherArgs) { mLauncherArgs = launcherArgs; }

    /**
     * Checks the local port and builds the server.
     *
     * @throws IllegalArgumentException if the local port is not within 0..65535
     */
    public TrafficRecorderServer build() {
        final String LOC = CLASS_NAME + ".build()";

        // 0 passes this check and is left for binding to treat as any free port. The check runs
        // before doBuild(), so subclasses can rely on the range.
        if ((mLocalPort < 0) || (mLocalPort > 65535)) {
            throw new IllegalArgumentException(LOC + ": "
                + "invalid local port " + mLocalPort + " - expected 0..65535");
        }
        return doBuild();
    }

    /**
     * Called only after the port check passes; host, TLS builder, recording folder and launcher
     * args may all still be null.
     */
    protected abstract TrafficRecorderServer doBuild();
}
