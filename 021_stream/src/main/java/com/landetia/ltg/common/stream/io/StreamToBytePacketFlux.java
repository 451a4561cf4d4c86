package com.landetia.ltg.common.stream.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import reactor.core.publisher.Flux;
import reactor.core.publisher.SignalType;

/**
 * Sample code. Loop reading packets from an InputStream and emitting them into a byte[] flux.
 * Received byte[] are considered mutable, therefore when working in-place, it's almost always
 * necessary to create a copy to an intermediate byte[] for manipulation.
 *
 */
@Slf4j
public final class StreamToBytePacketFlux {
  private final DataInputStream dis;
  private long numPackets;
  private final Flux<byte[]> flux;

  public static StreamToBytePacketFlux ofPath(final Path path,
      final SerializationHandler serHandler) throws IOException {
    return of(new DataInputStream(new BufferedInputStream(Files.newInputStream(path))), serHandler);
  }

  public static StreamToBytePacketFlux of(final InputStream is, final SerializationHandler serHandler) {
    return new StreamToBytePacketFlux(is, serHandler);
  }

  private StreamToBytePacketFlux(final InputStream is, final SerializationHandler serHandler) {
    this.dis = new DataInputStream(is);
    this.numPackets = 0L;

    // Flux.generate calls this once per demanded item and each call emits at most one packet, so
    // reading follows downstream demand.
    flux = Flux.<byte[]>generate(sink -> {
      try {
        sink.next(serHandler.readPacket(dis));
        // Counts only packets that were emitted; the value is reported in the close log.
        numPackets++;
      } catch (IOException ex) {
        // Any IOException, including end of stream, closes the stream and ends the flux with
        // completion rather than an error.
        close(ex);

        sink.complete();
      }
    }).doFinally(signal -> {
      // Completion already closed the stream; cancellation and errors close it here.
      if (signal != SignalType.ON_COMPLETE) {
        close(new IOException("Flux terminated with " + signal));
      }
    });


  }

  private void close(final IOException ex) {
    log.info("Closing after reading {} packets and catching {}", numPackets, ex.toString());

    // Close the stream
    try {
      this.dis.close();
    } catch (IOException e) {
      log.error("Error when closing output stream: {}", e.toString());
    }
  }

  public Flux<byte[]> getFlux() {
    return this.flux;
  }
}
