/*
 * Both methods are native, so calling them before the library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.fenvovo.thenightsky;

/**
 * A test's look into the engine stand-in (stubs/native): what it was given, and a reset to the state
 * of a freshly started process. Usable once TheNightSkyActivity has loaded the library.
 */
class EngineProbe
{
	static native float acceleration(int axis);

	static native void reset();
}
