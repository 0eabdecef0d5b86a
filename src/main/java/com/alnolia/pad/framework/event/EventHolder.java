/*
 * Declares an empty class with no fields or methods.
 */
package com.alnolia.pad.framework.event;

public class EventHolder {
}
