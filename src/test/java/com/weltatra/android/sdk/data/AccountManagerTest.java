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
		StandIn.freshProcess();
		JSONObject json = new JSONObject().put("result", 1).put("userid", "1001").put("login_name", "player1")
				.put("token", "t1");
		AccountManager.getInstance().loginUser(new UserInfo(json));

		AccountManager.resetInstance();
		java.util.List<UserInfo> users = AccountManager.getInstance().getSortedUsers();
		assertEquals(1, users.size());
		assertEquals("player1", users.get(0).getLoginName());

		AccountManager.getInstance().logoutUser(users.get(0));
		assertTrue(AccountManager.getInstance().getSortedUsers().isEmpty());
	}
}
