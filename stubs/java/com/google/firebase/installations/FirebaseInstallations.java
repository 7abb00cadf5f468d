/*
 * Host stand-in for Firebase Installations (not the real SDK): getToken hands a fresh random
 * device token to the success listener, at once, instead of asking Google's servers.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {

	public static FirebaseInstallations getInstance() {
		return new FirebaseInstallations();
	}

	/**
	 * forceRefresh is ignored; Firebase reuses a cached token unless it is true.
	 */
	public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
		return new Task<InstallationTokenResult>(new InstallationTokenResult(UUID.randomUUID().toString()));
	}
}
