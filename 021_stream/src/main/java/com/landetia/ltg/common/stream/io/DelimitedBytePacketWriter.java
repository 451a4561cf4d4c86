/*
 * Writes each byte packet it receives to an output stream through a SerializationHandler and
 * counts the packets written. The writer starts open. Once it is closed, either explicitly or
 * after a failed write, every later packet is silently dropped. ofPath wraps a new file stream in
 * a buffer, while of accepts any stream, which the constructor then wraps in a DataOutputStream.
 */
package com.landetia.ltg.common.stream.io;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DelimitedBytePacketWriter implements Consumer<byte[]> {

    private final DataOutputStream dos;
    private final SerializationHandler serHandler;
    
    private boolean isOpen;
    
    public static DelimitedBytePacketWriter ofPath(Path path, SerializationHandler serHandler) throws IOException {
        return of(new BufferedOutputStream(Files.newOutputStream(path)), serHandler);
    }
    
    public static DelimitedBytePacketWriter of(OutputStream os, SerializationHandler serHandler) {
        return new DelimitedBytePacketWriter(os, serHandler);
    }
    
    private long numPackets = 0; 

    private DelimitedBytePacketWriter(OutputStream os, SerializationHandler serHandler) {
        dos = new DataOutputStream(os);
        this.serHandler = serHandler;
        isOpen = true;
    }
    
    /**
     * Logs the throwable, then takes the same path as an ordinary close.
     */
    public void close(Throwable t) {
        log.error("Received throwable on close: {}", t.toString());
        close();
    }
    
    public void close() {
        // A second close only logs an error and returns, leaving the stream untouched.
        if (!isOpen) {
            //Closing an already closed stream is a bug.
            log.error("Close called when stream already closed.");
            return;
        }
        log.info("Closing output stream where expected.");
        closeStream();
    }
    
    public boolean isOpen() {
        return isOpen;
    }

    public void accept(byte[] packet) {
        if (!isOpen) {
            //Nothing to do here
            return;
        }
        
        // On an IOException the stream is closed and isOpen is cleared. numPackets therefore
        // counts only packets whose write returned normally.
        try {
            serHandler.writePacket(packet, dos);
            numPackets++;
        } catch (IOException e) {
            log.error("Error writing packet: {}", e.toString());
            closeStream();
        }
    }
    
    private void closeStream() {
        try {
            dos.close();
        } catch (IOException e) {
            log.error("Error closing output stream: {}", e.toString());
        }
        // isOpen is cleared even when close throws, so a failed close is never retried.
        isOpen = false;
    }
    
    /**
     * Produces, for example, Open=true, NumPackets=3 after three successful writes.
     */
    public String toString() {
        return String.format("Open=%s, NumPackets=%d", isOpen, numPackets);
    }
}
