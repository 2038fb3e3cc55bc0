/*
 * Collects everything an input stream delivers on a separate thread, polling available() every 10
 * ms until requestStop is called, and then drains what is left. The owner starts it, calls
 * requestStop, waits with waitForExit, then reads getOutput and getFailure. The stop flag is set
 * and read under the object's monitor in requestStop and isStopRequested.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an InputStream. Writes the output into an internal buffer. 
 * The buffer is returned by method 'getOutput'.<br>
 * The monitor of the object is used to give synchronized access to the thread parameters.
 */
final class StreamReader extends Thread {
    
    private InputStream stream;
    
    /** A buffer collecting the contents of the datastream. */
    private StringBuffer buffer;
    
    /** Determines wether the operation will be stopped after the next run-time check. */
    private boolean stopRequested = false;
    
    /** Stores the IO exception when an error occurs while reading the stream. */
    private IOException failure = null;
    
    /** Creates a stream reader to read the output from ``stream''. 
     * The reader has to be started with 'start()' */
    public StreamReader (InputStream stream) {
        this.stream = stream;
        buffer = new StringBuffer();
    }
    
    @Override
    public final void run() {        
    	// stopRequested is not reset here: a stop requested before this thread runs must still end it.
        try {
            do {
                if (stream.available() > 0) {
                    while (stream.available() > 0) {
                        // Bytes are appended one by one as chars, with no character decoding.
                        buffer.append((char) stream.read());
                    }
                } else {
                	// An interrupt from requestStop only ends this sleep early; the loop then
                	// rechecks the flag.
                	try { sleep(10); } catch (InterruptedException e) {}
                }
            } while (!isStopRequested());
            
            // read the data that arrived before the stop request
            while (stream.available() > 0) {
                buffer.append((char) stream.read());
            }
        }
        catch (IOException e) {
            // Reading stops at the first IOException; text read so far stays in the buffer.
            failure = e;
        }
    }
    
    /** Standard access to the buffer. */
    public final String getOutput() {
    	return buffer.toString();
    }
    
    /** Returns the failure happened while reading the IO stream; null if all okay. */
    public final IOException getFailure() {
    	return failure;
    }
    
    /** Waits in a loop until the thread has finished. */
    public final void waitForExit() {
        // Polls every 100 ms; interrupts of the waiting thread are swallowed and the wait
        // continues.
        while (isAlive()) {
        	try { sleep(100); } catch (InterruptedException e) {}
        }
    }
    
    /**
     * Requests the reader to stop after reading the data still
     * available. Then this thread will be interrupted.
     */
    public final synchronized void requestStop() {
            stopRequested = true;
            // The interrupt cuts short a pending 10 ms sleep so the final drain starts sooner.
            interrupt();
    }
    
    private synchronized boolean isStopRequested() {
    	return stopRequested;
    }
    
} // end class
