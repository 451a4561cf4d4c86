/*
 * Splits a string's UTF-8 bytes into consecutive arrays of at most 3 MiB each; null and empty
 * input both give an empty list.
 */
package com.vallalor.loom.vizportal.grpc.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PublishingGrpcServiceClientUtil {

  private static final int MAX_CHUNK_SIZE = 3 * 1024 * 1024;

  public static List<byte[]> splitTdsXml(String input) {
    if (input == null) {
      return new ArrayList<>();
    }
    List<byte[]> chunks = new ArrayList<>();
    byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
    int length = bytes.length;
    // Example: 7 MiB of bytes gives chunks of 3, 3 and 1 MiB; boundaries fall on byte offsets, not
    // on character edges.
    for (int i = 0; i < length; i += MAX_CHUNK_SIZE) {
      int end = Math.min(length, i + MAX_CHUNK_SIZE);
      byte[] chunk = new byte[end - i];
      System.arraycopy(bytes, i, chunk, 0, end - i);
      chunks.add(chunk);
    }
    return chunks;
  }
}
