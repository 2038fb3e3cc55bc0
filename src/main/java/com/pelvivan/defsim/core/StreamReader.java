/*
 * Drains an InputStream into a StringBuffer on its own thread by polling available() and sleeping
 * 10 ms when nothing is waiting. requestStop sets a flag under the object's lock and interrupts
 * the sleep; the loop then reads what is still available and ends. An IOException ends the loop
 * early and is kept for getError. awaitTermination polls isAlive every 100 ms.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.io.InputStream;

final class StreamReader extends Thread {
	
	private InputStream stream;
	private StringBuffer buffer;
	private boolean stopped = false;
	private IOException error = null;
	
	public StreamReader(InputStream stream) {
		this.stream = stream;
		this.buffer = new StringBuffer();
	}
	
	public final void run() {
		// stopped is not reset here: a stop requested before this thread runs must still end it.
		try {
			while (true) {
				if (this.stream.available() > 0) {
					while (this.stream.available() > 0) {
						// Each byte becomes one char with no charset decoding.
						this.buffer.append((char) this.stream.read());
					}
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) { }
				}
				
				// The final drain after a stop keeps output that arrived between the last read and
				// the stop request.
				if (isStopped()) {
					while (this.stream.available() > 0) {
						this.buffer.append((char) this.stream.read());
					}
					
					break;
				}
			}
		} catch (IOException e) {
			this.error = e;
		}
	}
	
	public final String getOutput() {
		return this.buffer.toString();
	}
	
	public final IOException getError() {
		return this.error;
	}
	
	public final void awaitTermination() {
		while (this.isAlive()) {
			try {
				sleep(100);
			} catch (InterruptedException e) { }
		}
	}
	
	public final synchronized void requestStop() {
		this.stopped = true;
		interrupt();
	}
	
	private synchronized boolean isStopped() {
		return this.stopped;
	}

}
