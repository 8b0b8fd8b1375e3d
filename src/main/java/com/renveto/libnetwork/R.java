package com.renveto.libnetwork;

/**
 * This class is a placeholder for the Android resource object.  All resources are to be declared in the
 * project that uses this library.
 */
public final class R {
	private R() {}
}
