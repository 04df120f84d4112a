/*
 * Stand-in for the Cocoa Java bridge (com.apple.cocoa.foundation), which exists only on Mac OS X:
 * only the members the project calls. Property lists are really read, XML and binary.
 */
package com.apple.cocoa.foundation;

/** Java frees its own memory: a pool is only a number here. */
public class NSAutoreleasePool {
	public static int push() {
		return 0;
	}

	public static void pop(int pool) {
	}
}
