/*
 * An event class with no fields or methods.
 */
package com.zenredor.ui;

public class UIEvent {
}
