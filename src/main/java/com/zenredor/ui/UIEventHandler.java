/*
 * A callback that receives an event's filename, which may be null, and reports whether it handled
 * the event.
 */
package com.zenredor.ui;

public interface UIEventHandler {

	public boolean handle(String filename);
}
