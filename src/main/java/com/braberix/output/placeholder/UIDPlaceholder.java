package com.braberix.output.placeholder;

import com.braberix.output.OutputContext;

import java.rmi.server.UID;

/**
 * A new identifier on each use, unique on this host.
 */
public class UIDPlaceholder extends PlaceholderBase {

  @Override
  public Object getValue(OutputContext ctx) {
    // Unique on this host only, unlike a UUID.
    return new UID().toString();
  }
}
