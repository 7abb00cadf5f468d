/*
 * Host stand-in for Google Play services' Api (not the real library): a name for an API that a
 * client is built with.
 */
package com.google.android.gms.common.api;

/**
 * This class is neither generic nor holds anything, unlike Play services' Api<O>, which takes
 * options.
 */
public class Api {
}
