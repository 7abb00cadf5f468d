/*
 * Host stand-in for Firebase Installations' token result (not the real SDK).
 */
package com.google.firebase.installations;

/**
 * Unlike Firebase's result, this one carries no creation or expiry time.
 */
public class InstallationTokenResult {
	private final String token;

	InstallationTokenResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
