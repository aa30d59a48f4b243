package com.braberix.simlet;

/**
 * Base class of the codec settings classes.
 */
public abstract class SimletCodecConfigBase implements SimletOutputCodec.CodecConfig {
}
