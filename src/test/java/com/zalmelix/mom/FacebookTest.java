/*
 * Robolectric tests of the Facebook flows in MOMSNS. setUp clears the active session and the
 * replies, sets the account that Session signs in (user 42, with friends 7 and 9 marked installed
 * and 8 unmarked), and starts MOMActivity. A login is finished by handing the started login
 * activity's result back to the activity and idling the main looper. That lets the session
 * callback and the posted Graph request run before the reply is read. Each call passes a serial,
 * which comes back in the reply as "_serial".
 */
package com.zalmelix.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.zalmelix.engine.GameEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private final MOMSNS sns = MOMSNS.getInstance();
	private ActivityController<MOMActivity> controller;

	@Before
	public void setUp() throws Exception {
		// An open session left from an earlier test would let facebookLogin skip the login screen.
		Session.setActiveSession(null);
		GameEngine.replies.clear();
		Session.setAccount(new JSONObject("{id:'42',name:'Mina',email:'mina@example.com',"
				+ "picture:{data:{url:'http://pic/42'}},friends:[{id:'7',name:'Ari',installed:true},"
				+ "{id:'8',name:'Bo'},{id:'9',name:'Cy',installed:true}]}"));
		controller = Robolectric.buildActivity(MOMActivity.class).setup();
	}

	/** Answers the login screen as the user does. */
	private void finishLogin(int resultCode) {
		MOMActivity activity = controller.get();
		// The next started activity is the login screen that openForRead launched.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject login(String serial) throws Exception {
		sns.facebookLogin("fb.login", serial, new String[] { "email" });
		finishLogin(Activity.RESULT_OK);
		return Replies.last("fb.login");
	}

	@Test
	public void facebookLoginRepliesTheUser() throws Exception {
		JSONObject reply = login("1");
		assertEquals("42", reply.getString("uid"));
		assertEquals("42", reply.getString("sid"));
		assertEquals("Mina", reply.getString("name"));
		assertEquals("mina@example.com", reply.getString("email"));
		assertEquals(Session.getActiveSession().getAccessToken(), reply.getString("access_token"));
		// The reply carries the session's own token, which includes the user id 42.
		assertTrue(reply.getString("access_token").contains("42"));
		// The reply gives the URL from picture.data.url, not the nested picture object.
		assertEquals("http://pic/42", reply.getString("picture"));
		assertEquals("fb", reply.getString("type"));
		assertEquals("1", reply.getString("_serial"));
		assertTrue(reply.getBoolean("result"));
	}

	@Test
	public void cancelledAndFailedLoginsReplyFalse() throws Exception {
		sns.facebookLogin("fb.login", "2", new String[] { "email" });
		finishLogin(Activity.RESULT_CANCELED);
		JSONObject reply = Replies.last("fb.login");
		assertFalse(reply.getBoolean("result"));
		assertTrue(reply.getBoolean("cancel"));

		// With no account, the login still returns RESULT_OK, but the reply is a failure with
		// error_desc, and no token is left open.
		Session.setAccount(null);
		sns.facebookLogin("fb.login", "3", new String[] { "email" });
		finishLogin(Activity.RESULT_OK);
		reply = Replies.last("fb.login");
		assertEquals("3", reply.getString("_serial"));
		assertFalse(reply.getBoolean("result"));
		assertTrue(reply.has("error_desc"));
		assertEquals(0, sns.checkFacebookToken());
	}

	@Test
	public void guestLoginRepliesItsSerial() throws Exception {
		sns.guestLogin("guest.login", "4");
		JSONObject reply = Replies.last("guest.login");
		assertTrue(reply.getBoolean("result"));
		assertEquals("4", reply.getString("_serial"));
	}

	@Test
	public void loginStatusAnswersTheSignedInUser() throws Exception {
		sns.loginStatus("fb.status", "5");
		// Before any login, the status reply has no user fields.
		assertFalse(Replies.last("fb.status").has("name"));
		login("6");
		sns.loginStatus("fb.status", "7");
		JSONObject reply = Replies.last("fb.status");
		assertEquals("7", reply.getString("_serial"));
		assertEquals("Mina", reply.getString("name"));
		assertEquals("mina@example.com", reply.getString("email"));
		assertEquals("http://pic/42", reply.getString("picture"));
	}

	@Test
	public void logoutClosesTheToken() throws Exception {
		login("8");
		assertEquals(1, sns.checkFacebookToken());
		sns.logout("fb.logout", "9");
		assertTrue(Replies.last("fb.logout").getBoolean("result"));
		assertEquals(0, sns.checkFacebookToken());
	}

	@Test
	public void inviteSendsTheMessage() throws Exception {
		login("10");
		sns.facebookInvite("fb.invite", "11", "Play with me");
		// The last message recorded by WebDialog's requests list is the one sent.
		assertEquals("Play with me", WebDialog.requests.get(WebDialog.requests.size() - 1));
		assertTrue(Replies.last("fb.invite").getBoolean("result"));
	}

	@Test
	public void friendsAreSplitByAppUse() throws Exception {
		login("12");
		sns.getFriends();
		sns.appfriends("fb.appfriends");
		sns.getNoAppFriends("fb.noappfriends");
		// The Graph requests are posted to the main looper and all run here, before the replies
		// are read. Friends 7 and 9 are marked installed, and 8 has no flag, so it falls among the
		// non-app friends.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[\"7\",\"9\"]", Replies.last("fb.appfriends").getJSONArray("fb_uid_list").toString());
		assertEquals("[\"8\"]", Replies.last("fb.noappfriends").getJSONArray("fb_uid_list").toString());
	}

	@Test
	public void lifecycleReachesTheSession() throws Exception {
		sns.facebookLogin("fb.login", "13", new String[] { "email" });
		// Stopping the activity detaches the session callback, so finishing the login afterwards
		// produces no reply.
		controller.pause().stop();
		finishLogin(Activity.RESULT_OK);
		assertNull(Replies.last("fb.login"));

		controller.restart();
		sns.logout("fb.logout", "14");
		sns.facebookLogin("fb.login", "15", new String[] { "email" });
		// A stop and restart between opening and finishing still delivers the reply for serial 15,
		// since the callback is reattached on start.
		controller.stop().restart();
		finishLogin(Activity.RESULT_OK);
		assertEquals("15", Replies.last("fb.login").getString("_serial"));

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The saved state holds the session token under this key.
		assertEquals(Session.getActiveSession().getAccessToken(), saved.getString("com.facebook.sdk.Session.token"));
	}
}
