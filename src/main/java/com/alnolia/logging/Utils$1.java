/*
 * Empty package-private class in the logging package; it declares no members.
 */
package com.alnolia.logging;

class Utils$1 {}
