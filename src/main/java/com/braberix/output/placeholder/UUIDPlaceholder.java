package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;

import java.util.UUID;

/**
 * A new random UUID on each use.
 */
public class UUIDPlaceholder extends PlaceholderBase {

  @Override
  public Object getValue(OutputContext ctx) {
    // A random (version 4) UUID, new on each use.
    return UUID.randomUUID().toString();
  }
}
