/*
 * Robolectric tests of app start and F.O.X reporting. AdManager.sent lists each report sent, in
 * order. A full activity setup should show the game view and send the conversion and the session
 * start once each. The second test also checks that repeated init and a pause/resume send no
 * duplicates, and compares the exact text of the LTV and event reports.
 */
package com.zalmelix.mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.zalmelix.engine.GameEngine;
import com.zalmelix.utils.FoxManager;

import jp.appAdForce.android.AdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Also the README's start command: prints what the started app shows. */
	@Test
	public void startShowsTheGameAndOpensFoxSession() {
		MOMActivity activity = Robolectric.buildActivity(MOMActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("content view: " + content.getChildAt(0));
		System.out.println("replies to the game: " + GameEngine.replies);
		System.out.println("F.O.X was sent: " + AdManager.sent);
		assertSame(GameEngine.view, content.getChildAt(0));
		assertEquals(1, Collections.frequency(AdManager.sent, "conversion default"));
		assertEquals(1, Collections.frequency(AdManager.sent, "session start"));
	}

	@Test
	public void foxGetsEachReportOnce() throws Exception {
		ActivityController<MOMActivity> controller = Robolectric.buildActivity(MOMActivity.class).setup();
		// A second init on the same activity must not send the conversion or the session start
		// again.
		FoxManager.init(controller.get());
		controller.pause().resume();
		assertEquals(1, Collections.frequency(AdManager.sent, "conversion default"));
		assertEquals(1, Collections.frequency(AdManager.sent, "session start"));
		// The reengagement report carries the activity's intent as a URI from toUri(0).
		assertEquals(1, Collections.frequency(AdManager.sent, "reengagement " + controller.get().getIntent().toUri(0)));

		int before = AdManager.sent.size();
		FoxManager fox = FoxManager.getInstance();
		fox.LtvsendProduct(7);
		fox.LtvPurchase("shop.buy", new JSONObject("{productId:'gem',price:1.5,code:'USD',sendId:3}"));
		fox.LtvEvent("game.event", new JSONObject("{eventname:'clear',action:'stage',label:'s1',value:5}"));
		// The purchase with sendId 3, product "gem", price 1.5 and code "USD" gives both the "ltv
		// 3 ..." report and a Purchase event with quantity 1. The event with value 5 gives "event
		// clear,stage,s1,5".
		assertEquals(Arrays.asList("ltv 7 {}", "ltv 3 {item=gem, _price=1.5, _currency=USD}",
				"event Purchase,null,null,null,null,gem,1.5,1,USD", "event clear,stage,s1,5"),
				AdManager.sent.subList(before, AdManager.sent.size()));
	}
}
