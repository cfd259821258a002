/*
 * Checks that AccountManager saves a logged-in user so that a new instance reads it back with the
 * same name and update time, and that logout drops it from the sorted list. Also checks that a
 * NoticeMessage survives a round trip through its own JSON.
 */
package com.weltatra.android.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.weltatra.android.sdk.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	@Test
	public void savedAccountIsReadBackFromItsFileAndHiddenAfterLogout() throws Exception {
		// Starts from fresh state so the size check sees only this account.
		StandIn.freshProcess();
		JSONObject json = new JSONObject().put("result", 1).put("userid", "1001").put("login_name", "player1")
				.put("token", "t1");
		UserInfo user = new UserInfo(json);
		AccountManager.getInstance().loginUser(user);

		// Dropping the singleton makes the next getInstance read accounts from storage, not from
		// memory.
		AccountManager.resetInstance();
		java.util.List<UserInfo> users = AccountManager.getInstance().getSortedUsers();
		assertEquals(1, users.size());
		assertEquals("player1", users.get(0).getLoginName());
		// the login time, in milliseconds, that orders the saved accounts
		assertEquals(user.getUpdateTime(), users.get(0).getUpdateTime());

		AccountManager.getInstance().logoutUser(users.get(0));
		assertTrue(AccountManager.getInstance().getSortedUsers().isEmpty());
	}

	@Test
	public void anUpdateNoticeReadsBackFromItsOwnJson() throws Exception {
		JSONObject reply = new JSONObject().put("result", 1).put("type", "2")
				.put("data", new JSONObject().put("url", "http://host/game.apk").put("forceupdate", "1"));
		// Parsing the output of toJson must keep the nested data fields.
		NoticeMessage copy = new NoticeMessage(new NoticeMessage(reply).toJson());
		assertEquals("http://host/game.apk", copy.getPayload().getUrl());
		assertEquals("1", copy.getPayload().getForceUpdate());
	}
}
