/*
 * Host stand-in for Google Play services' ConnectionResult (not the real library).
 */
package com.google.android.gms.common;

/**
 * This class is empty here, unlike Play services, where it carries an error code.
 */
public class ConnectionResult {
}
