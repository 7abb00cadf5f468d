/*
 * Host stand-in for Firebase (not the real SDK): the app only initialises it before asking
 * FirebaseInstallations for a device token. Nothing is set up here.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	/**
	 * Nothing is set up, and each call gives a new instance.
	 */
	public static FirebaseApp initializeApp(Context context) {
		return new FirebaseApp();
	}
}
