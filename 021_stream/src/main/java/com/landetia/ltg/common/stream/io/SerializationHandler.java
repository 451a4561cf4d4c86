/*
 * Contract for framing byte packets on data streams, writing or reading one packet per call.
 */
package com.landetia.ltg.common.stream.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface SerializationHandler {
  public void writePacket(final byte[] packet, final DataOutputStream dos) throws IOException;

  /**
   * The packet flux in this document treats any IOException thrown here as the end of its stream.
   */
  public byte[] readPacket(DataInputStream dis) throws IOException;
}
