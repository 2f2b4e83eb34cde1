/*
 * Robolectric tests of MOMSNS dialogs. Each test starts a fresh MOMActivity, watches the shadow
 * input manager to see whether the soft keyboard is shown, and drives the latest AlertDialog
 * through its buttons or its field's editor action. The JSON replies the game received are then
 * read back with Replies.last.
 */
package com.zalmelix.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalmelix.engine.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	private final MOMSNS sns = MOMSNS.getInstance();
	private ShadowInputMethodManager keyboard;

	@Before
	public void setUp() {
		MOMActivity activity = Robolectric.buildActivity(MOMActivity.class).setup().get();
		keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The reply list is static and grows across tests, so it is emptied here for Replies.last
		// and the size check.
		GameEngine.replies.clear();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private EditText input() {
		return (EditText) shadowOf(dialog()).getView();
	}

	private void click(int button) {
		dialog().getButton(button).performClick();
		// Runs the work that the click posted to the main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void msgboxShowsTheMessage() {
		sns.msgbox("Saved");
		assertEquals("Saved", shadowOf(dialog()).getMessage());
		assertEquals("Yes", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void findfriendRepliesTheNameCutAt12() throws Exception {
		sns.findfriend("friend.find", "Name");
		assertTrue(keyboard.isSoftInputVisible());
		// Sixteen letters are typed, and the reply keeps only the first 12, "abcdefghijkl".
		input().setText("abcdefghijklmnop");
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Replies.last("friend.find").getBoolean("result"));
		assertEquals("abcdefghijkl", Replies.last("friend.find").getString("name"));
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void takeoffSoftInputHidesTheKeyboard() {
		sns.findfriend("friend.find", "Name");
		sns.takeoffSoftInput();
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void enterNameChecksTheLength() throws Exception {
		sns.enterName("name.enter", "Name", "Too short", "OK", "Cancel");
		input().setText("a");
		click(AlertDialog.BUTTON_POSITIVE);
		// A one-letter name brings up the error message as the newest dialog, and no reply is
		// sent.
		assertEquals("Too short", shadowOf(dialog()).getMessage());
		assertNull(Replies.last("name.enter"));

		sns.enterName("name.enter", "Name", "Too short", "OK", "Cancel");
		input().setText("Mina");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Mina", Replies.last("name.enter").getString("name"));

		sns.enterName("name.enter", "Name", "Too short", "OK", "Cancel");
		input().setText("Other");
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancelling sends nothing, so only the "Mina" reply is in the list.
		assertEquals(1, GameEngine.replies.size());
	}

	@Test
	public void enterCouponKeepsOpenUntilValid() throws Exception {
		sns.enterCoupon("coupon.enter", "Code", 8, "Too short");
		AlertDialog coupon = dialog();
		EditText input = input();
		assertTrue(keyboard.isSoftInputVisible());
		input.setText("ABCDEFGHIJ");
		// The limit of 8 passed to enterCoupon cuts the ten typed letters to "ABCDEFGH".
		assertEquals("ABCDEFGH", input.getText().toString());

		input.setText("A");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Too short", shadowOf(dialog()).getMessage());
		// The coupon dialog stays open behind the error, so the user can try again.
		assertTrue(coupon.isShowing());

		input.setText("ABCD");
		// "ABCD" is accepted even though it is shorter than the 8-letter limit, and the dialog
		// then closes and hides the keyboard.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("ABCD", Replies.last("coupon.enter").getString("coupon"));
		assertFalse(coupon.isShowing());
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void sendGCMTokenRepliesTheToken() throws Exception {
		sns.sendGCMToken("abc");
		assertEquals("abc", Replies.last("notification.device_token").getString("token"));
	}
}
