/*
 * Holds only a private running flag, initialised to true, with no methods.
 */
package com.evrelin.service;

public class LocationService {
	private boolean  isServiceRunning = true;
}
