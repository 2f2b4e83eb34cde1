/*
 * Stand-in for the Facebook SDK 3 login screen: it answers RESULT_OK, and Session decides who, if
 * anyone, signs in.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
