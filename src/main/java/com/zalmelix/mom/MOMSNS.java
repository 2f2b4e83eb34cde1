/*
 * Bridges an Android activity and a host layer reached through MOMExtInterface.retriveQuery. It
 * runs Facebook or guest login, invites and friend queries through an Authenticator, and shows
 * small text-entry dialogs. Each request gets a JSONObject reply on the channel name the caller
 * passes as retriveMsg, usually with the caller's serial echoed as "_serial". init must be called
 * with the activity first, because every dialog and authenticator call uses it. Each login, status
 * or invite call builds a new Authenticator, and the activity lifecycle methods forward to the
 * most recent one.
 */
package com.zalmelix.mom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.zalmelix.manage.Authenticator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOMSNS{

	/**
	 * Lazily created single shared instance, returned by getInstance.
	 */
	private static MOMSNS s_self = null;
	private Activity _activity = null;

	/**
	 * Replaced by each loginStatus, facebookInvite, facebookLogin and guestLogin call, so
	 * lifecycle forwarding and friend queries always reach the latest one.
	 */
	private Authenticator _authenticator = null;

	private final String TAG = "com.zalmelix.mom";
	/**
	 * Names shorter than this are rejected by enterName and enterCoupon; for example, "A" has
	 * length 1 and is refused, while "Al" passes.
	 */
	private static int MinNameLength = 2;
	private static int MaxNameLength = 12;
	/**
	 * Set when a dialog forces the soft keyboard open. It is shared by all dialogs and
	 * takeoffSoftInput, so the keyboard is toggled back at most once per forced show.
	 */
	private static boolean bSoftInput = false;

    public static MOMSNS getInstance() {

    	if(s_self == null)
    		s_self = new MOMSNS();
    	return s_self;
    }

    public void init(final Activity activity) {
    	_activity = activity;
    }

    /**
     * Each reply carries the retriveMsg and serial given here, so every new Authenticator answers
     * on its own caller's channel.
     */
    public Authenticator getAuthenticator(final String retriveMsg, final String serial) {
		// Falls back to the given default when the "app.facebook.appid" setting is absent.
		String facebookAppId = MOMLib.get("app.facebook.appid", "YOUR_FACEBOOK_APP_ID");

		return new Authenticator(_activity, facebookAppId,
				new Authenticator.AuthenticatorListener() {

					private JSONObject _result = null;
					private String _serial = serial;

					// Starts a fresh _result each time; onSuccess, onCancel or onFail later add
					// their flags to it before sending.
					@Override
					public void onUserValuesRetrieved(JSONObject user) {
						_result = new JSONObject();
						String name = user.optString("name", "");
						try {
							Session session = Session.getActiveSession();

							_result.put("uid", user.opt("id"));
							// uid and sid both take the Facebook user id.
							_result.put("sid", user.opt("id"));
							_result.put("name", user.opt("name"));
							_result.put("email", user.opt("email"));
							_result.put("access_token", session.getAccessToken());

							// The picture URL sits at picture.data.url; if any level is missing,
							// the exception is swallowed and "picture" is left out of the reply.
							try {
								_result.put("picture", user.getJSONObject("picture").getJSONObject("data").optString("url"));
							} catch(Exception e) {
								// no-op
							}

							Log.d(TAG, "user: " + name);
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
					}

					@Override
					public void onFriends(String retriveMsg, JSONArray app_friends) {
						JSONObject _friends = new JSONObject();
						try {
							// putOpt skips a null array, which leaves the reply empty.
							_friends.putOpt("fb_uid_list", app_friends);
						} catch (Exception e) {
							// no-op
						}
						MOMExtInterface.getInstance().retriveQuery(retriveMsg, _friends);
					}

					@Override
					public void onSuccess(int retCode) {
						// If no user values arrived before success, as with a guest login, the
						// reply holds only type, _serial and result.
						if(_result == null)
							_result = new JSONObject();
						try {
							_result.put("type", "fb");
							_result.put("_serial", _serial);
							_result.put("result", true);
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						MOMExtInterface.getInstance().retriveQuery(retriveMsg, _result);
					}

					@Override
					public void onCancel(int retCode) {
						if(_result == null)
							_result = new JSONObject();
						try {
							_result.put("result", false);
							_result.put("_serial", _serial);
							// The "cancel" flag tells a user cancel apart from the error reply in
							// onFail, which has "error_desc" instead.
							_result.put("cancel", true);
						} catch (JSONException e1) {
							// no-op
						}
						MOMExtInterface.getInstance().retriveQuery(retriveMsg, _result);
					}

					@Override
					public void onFail(int retCode, String errorMsg) {
						if(_result == null)
							_result = new JSONObject();
						try {
							_result.put("result", false);
							_result.put("error_desc", errorMsg);
							_result.put("_serial", _serial);
						} catch (JSONException e) {
							// no-op
						}
						MOMExtInterface.getInstance().retriveQuery(retriveMsg, _result);
					}
		});
    }

	/**
	 * Each lifecycle forward does nothing until a login, status or invite call has created an
	 * authenticator.
	 */
	public void onStart() {
		if (_authenticator != null)
			_authenticator.Start();
	}

	public void onStop() {
		if (_authenticator != null)
			_authenticator.Stop();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_authenticator != null)
			_authenticator.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (_authenticator != null)
			_authenticator.SaveInstanceState(outState);
	}

	public int loginStatus(String retriveMsg, String serial) {
		_authenticator = getAuthenticator(retriveMsg, serial);

		JSONObject user_data = new JSONObject();
		// Passes an empty object for the authenticator to fill, and then reads the user fields
		// from it.
		_authenticator.loginStatus(user_data);

		JSONObject rtnval = new JSONObject();
		// If "name" or "email" is missing, getString throws and the puts after it are skipped. For
		// example, with no name the reply keeps only _serial and result true.
		try {
			rtnval.put("_serial", serial);
			rtnval.put("result", true);
			rtnval.put("name", user_data.getString("name"));
			rtnval.put("email", user_data.getString("email"));
		} catch (JSONException e) {
			// no-op
		}

		// The picture is read in its own try, so its absence does not drop name or email.
		try {
			rtnval.put("picture", user_data.getJSONObject("picture").getJSONObject("data").optString("url"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		MOMExtInterface.getInstance().retriveQuery(retriveMsg, rtnval);

		// Always returns 1; the outcome is reported only through the reply.
		return 1;
	}

	public int facebookInvite(String retriveMsg, String serial, String inviteMsg) {
		_authenticator = getAuthenticator(retriveMsg, serial);
		_authenticator.invite(inviteMsg);
		return 1;
	}

	public void msgbox(final String message)
	{
		// The theme and the "Yes" label are looked up by name in the app's own package at run
		// time.
		int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());
		String	str_yes = _activity.getResources().getString(_activity.getResources().getIdentifier("Yes", "string", _activity.getPackageName()));
		
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);

		alert.setMessage(message);

		alert.setPositiveButton(str_yes, null);

		alert.show();
	}

	public void findfriend(final String retriveMsg, final String hint)
	{
		int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());

		AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);
		final EditText input = new EditText(_activity);

		final InputMethodManager imm = ( InputMethodManager ) _activity.getSystemService( _activity.INPUT_METHOD_SERVICE );
		
		String	str_yes = _activity.getResources().getString(_activity.getResources().getIdentifier("Yes", "string", _activity.getPackageName()));	
		String str_no = _activity.getResources().getString(_activity.getResources().getIdentifier("No", "string", _activity.getPackageName()));

		input.setHint(hint);

		InputFilter[] filterArray = new InputFilter[1];
		// Input is capped at MaxNameLength (12) characters; no minimum is checked here, so an
		// empty name can be sent.
		filterArray[0] = new InputFilter.LengthFilter(MaxNameLength);
		input.setFilters(filterArray);

		input.setSingleLine(true);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		alert.setView(input);

		input.setOnEditorActionListener(
			new EditText.OnEditorActionListener () {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// DONE clears the keyboard flag and returns false so the default DONE handling
					// still runs; every other action is consumed.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						bSoftInput = false;
						handled = false;
					}
					else {handled = true;}

					return handled;
				}
			}
		);

		alert.setNegativeButton( str_no, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel

				dialog.cancel();
			}
		});

		alert.setPositiveButton(str_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString();

				JSONObject rtn = new JSONObject();
				try {
					rtn.put("result", true);
					rtn.put("name", name);
				} catch (JSONException e) {}
				MOMExtInterface.getInstance().retriveQuery(retriveMsg, rtn);

				// Toggles back the keyboard forced open when the dialog was shown, unless DONE
				// already cleared the flag.
				if (bSoftInput) {imm.toggleSoftInput(0, 0);}
			}
		});


		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bSoftInput) {imm.toggleSoftInput(0, 0);}
			}
		});
		
		// Back and outside taps cannot close the dialog, so only Yes or No ends it; No reaches the
		// cancel listener through dialog.cancel().
		alert.setCancelable(false);

		// The keyboard is forced open and the flag set before show, so both close paths see it as
		// true.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		bSoftInput = true;
		alert.show();

	}
	
	/**
	 * The filter caps input at MaxLength characters, and MinNameLength sets the lower bound. The dialog
	 * has no buttons, so only the editor's DONE action can submit.
	 */
	public void enterCoupon(final String retriveMsg, final String hint, int MaxLength, final String tooshort)
	{
		int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());
		
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);
		final EditText input = new EditText(_activity);

		final InputMethodManager imm = ( InputMethodManager ) _activity.getSystemService( _activity.INPUT_METHOD_SERVICE );
		
		String	str_yes = _activity.getResources().getString(_activity.getResources().getIdentifier("Yes", "string", _activity.getPackageName()));	
		
		input.setHint(hint);

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MaxLength);
		input.setFilters(filterArray);

		input.setSingleLine(true);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		alert.setView(input);

		input.setOnEditorActionListener(
			new EditText.OnEditorActionListener () {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Starts as true so that every path except a valid DONE consumes the action.
					boolean handled = true;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						
						String coupon_name = input.getText().toString();

						// A too-short code opens a separate error dialog and leaves the entry
						// dialog open for another try.
						if (coupon_name.length() < MinNameLength) {
							
							int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());
						
							AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);

							alert.setMessage(tooshort);

							alert.setPositiveButton(str_yes, null);

							alert.show();
						}
						else {
							JSONObject rtn = new JSONObject();
							try {
								rtn.put("result", true);
								rtn.put("coupon", coupon_name);
							} catch (JSONException e) {}
							MOMExtInterface.getInstance().retriveQuery(retriveMsg, rtn);
							// Relies on mPopupDlg having been set by alert.show() below before the
							// user can press DONE.
							mPopupDlg.dismiss();
							// Toggles the keyboard forced open at show time; bSoftInput is not
							// used by this dialog.
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							handled = false;
						}
					}
					else {handled = true;}
					
	
					return handled;
				}
			}
		);
		
		mPopupDlg = alert.show();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
	}

	/**
	 * Holds the dialog shown by the latest enterCoupon call so that its DONE handler can dismiss
	 * it; a later call overwrites it.
	 */
	DialogInterface 	mPopupDlg = null;
	/**
	 * Like findfriend, but the caller supplies the button labels and names shorter than
	 * MinNameLength are refused, both on DONE and on Yes.
	 */
	public void enterName(final String retriveMsg, final String hint, final String tooshort, final String str_yes, final String str_no)
	{
		int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());
		
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);
		final EditText input = new EditText(_activity);

		final InputMethodManager imm = ( InputMethodManager ) _activity.getSystemService( _activity.INPUT_METHOD_SERVICE );

		input.setHint(hint);

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MaxNameLength);
		input.setFilters(filterArray);

		input.setSingleLine(true);
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		alert.setView(input);

		input.setOnEditorActionListener(
			new EditText.OnEditorActionListener () {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = true;
					// A valid DONE only clears the keyboard flag; the name is sent only when Yes
					// is pressed.
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						String name = input.getText().toString();

						if (name.length() < MinNameLength) {

							int dialog_theme = _activity.getResources().getIdentifier("AppCompatAlertDialogStyle", "style", _activity.getPackageName());						
							AlertDialog.Builder alert = new AlertDialog.Builder(_activity, dialog_theme);
							
							alert.setMessage(tooshort);

							alert.setPositiveButton(str_yes, null);

							alert.show();
						}
						else {
							bSoftInput = false;
							handled = false;
						}
					}
					else {handled = true;}

					return handled;
				}
			}
		);

		alert.setNegativeButton( str_no, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel

				dialog.cancel();
			}
		});

		alert.setPositiveButton(str_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = input.getText().toString();

				// Builder buttons close the dialog after this handler runs, so a too-short name
				// ends with only the error shown and nothing sent.
				if (name.length() < MinNameLength) {
					// This error dialog uses the platform Material alert theme rather than the app
					// style looked up elsewhere.
					AlertDialog.Builder alert = new AlertDialog.Builder(_activity, android.R.style.Theme_Material_Dialog_Alert);

					alert.setMessage(tooshort);

					alert.setPositiveButton(str_yes, null);

					alert.show();
				}
				else {
					JSONObject rtn = new JSONObject();
					try {
						rtn.put("result", true);
						rtn.put("name", name);
					} catch (JSONException e) {}
					MOMExtInterface.getInstance().retriveQuery(retriveMsg, rtn);
				}

				if (bSoftInput) {imm.toggleSoftInput(0, 0);}
			}
		});


		// Unlike findfriend, this dialog stays cancelable, so Back also reaches this listener and
		// toggles the keyboard back.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bSoftInput) {imm.toggleSoftInput(0, 0);}
			}
		});

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		bSoftInput = true;
		alert.show();

	}
	
	/**
	 * Toggles the keyboard only while a dialog still has it marked as forced open; the flag itself
	 * is left as it is.
	 */
	public void takeoffSoftInput() {
		final InputMethodManager imm = ( InputMethodManager ) _activity.getSystemService( _activity.INPUT_METHOD_SERVICE );
		if (bSoftInput) {imm.toggleSoftInput(0, 0);}
	}

	public int facebookLogin(String retriveMsg, String serial, String[] perm) {
		_authenticator = getAuthenticator(retriveMsg, serial);

		_authenticator.setPerm(perm);
		// Requests exactly the fields that onUserValuesRetrieved reads: id, name, email and the
		// square picture URL.
		_authenticator.facebookLogin(new String[] { "id", "name", "picture.type(square)", "email" });

		return 1;
	}

	public int guestLogin(String retriveMsg, String serial) {
		_authenticator = getAuthenticator(retriveMsg, serial);
		// The reply comes later through the listener, usually as the short onSuccess form, since
		// no user values are set.
		_authenticator.anonymousLogin();
		return 1;
	}

	public void logout(String retriveMsg, String serial) {
		JSONObject _result = new JSONObject();
		try {
			_result.put("_serial", serial);
			// Without an authenticator, nothing is logged out and the reply holds only _serial,
			// with no result key. The reply is sent either way, and the authenticator is kept
			// afterwards.
			if (_authenticator != null)
			{
				_authenticator.logout();
				_result.put("result", true);
			}
		} catch (Exception e) {}

		MOMExtInterface.getInstance().retriveQuery(retriveMsg, _result);
	}

	public int checkFacebookToken()
	{
		// Returns 0 when no authenticator exists; otherwise it returns the authenticator's own
		// code.
		if (_authenticator != null)
			return _authenticator.checkfacebookToken();
		else
			return 0;
	}

    public void sendGCMToken(String strToken) {
    	JSONObject _result = new JSONObject();
		try {
			_result.put("token", strToken);
		} catch (Exception e) {
			// no-op
		}
        // Uses a fixed channel rather than a caller-supplied retriveMsg.
        MOMExtInterface.getInstance().retriveQuery("notification.device_token", _result);
    }

	/**
	 * Needs an authenticator from an earlier login call; with none, the call throws a
	 * NullPointerException. The same applies to getNoAppFriends and getFriends.
	 */
	public void appfriends(String retriveMsg) {
		JSONArray app_friends = new JSONArray();
		_authenticator.AppFriends(retriveMsg, app_friends);
	}

	public void getNoAppFriends(String retriveMsg) {
		JSONArray friends = new JSONArray();
		_authenticator.getNoAppFriends(retriveMsg, friends);
	}

	public void getFriends() {
		_authenticator.getFriends();
	}

	public void request(String type, String title, String message) {
		
	}

	public void inbox() {
		Log.d(TAG, "Inbox Clicked");
	}
}
