/*
 * Drives the social login and messaging calls that the native side makes through KakaoJniMgr, and
 * reads back the native calls GameHost logged. A local GraphServer answers the user and friend
 * requests. setUp points the game at that server through the facebook.graph.base property before
 * the activity starts, and tearDown stops the server and clears the property. Results arrive from
 * background requests, so tests poll and idle the main looper until the expected call is logged.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.Session;

import java.util.List;

import localserver.GraphServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final String PICTURE = "http://graph.facebook.com/%s/picture?width=128&height=128";
	private static final String LIST_DONE = "JNI_KakaoGetFrienListComplete()";

	private GraphServer server;

	@Before
	public void setUp() throws Exception {
		GameHost.reset();
		// Clearing the active session means a session from an earlier test does not carry over
		// into this one.
		Session.setActiveSession(null);
		// Friend 1 has the game installed and friend 2 has not, which decides whether each is
		// reported below as a game friend or a general friend.
		server = new GraphServer().me("42", "Me Name").friend("1", "Alice", true).friend("2", "Bob", false);
		System.setProperty("facebook.graph.base", server.base());
		GameHost.start();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("facebook.graph.base");
	}

	/** Idles the main looper until the native stand-in logged the call, and returns the calls from the login on. */
	private static List<String> awaitCall(String call) throws Exception {
		for (int i = 0; i < 250 && !GameHost.calls().contains(call); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		List<String> calls = GameHost.calls();
		assertTrue(call + " in " + calls, calls.contains(call));
		// The returned list starts at the first user report, so lines logged before the login are
		// skipped. If no such line was logged, the scan runs past the end and calls.get throws.
		int login = 0;
		while (!calls.get(login).startsWith("JNI_KakaoGetLocalUserComplete"))
			login++;
		return calls.subList(login, calls.size());
	}

	private static String picture(String id) {
		return String.format(PICTURE, id);
	}

	@Test
	public void loginReportsTheUserThenEachFriendThenTheListEnd() throws Exception {
		KakaoJniMgr.CPP_facebookLogIn();
		List<String> calls = awaitCall(LIST_DONE);

		assertEquals("JNI_KakaoGetLocalUserComplete(Me Name, 42, " + picture("42") + ")", calls.get(0));
		assertEquals("JNI_KakaoAddGameFriendList(Alice, 1, " + picture("1") + ", false)", calls.get(1));
		assertEquals("JNI_KakaoAddGeneralFriendList(Bob, 2, " + picture("2") + ", false)", calls.get(2));
		assertEquals(LIST_DONE, calls.get(3));
		assertEquals(4, calls.size());
		// The friends request must ask for the name and installed fields, with the comma
		// URL-encoded as %2C.
		assertTrue(server.lastQuery("/me/friends").contains("fields=name%2Cinstalled"));

		// a second login in the same run reports the user and the friends again
		KakaoJniMgr.CPP_facebookLogIn();
		// awaitCall counts from the first login, whose four lines plus the second login's four
		// make eight. The loop waits up to about 5 seconds for them.
		for (int i = 0; i < 250 && awaitCall(LIST_DONE).size() < 8; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		List<String> again = awaitCall(LIST_DONE);
		// The second login's lines, from index 4 on, must match the first login's lines exactly.
		assertEquals(calls, again.subList(4, again.size()));
	}

	@Test
	public void failedFriendsRequestStillEndsTheList() throws Exception {
		KakaoJniMgr.CPP_facebookLogIn();
		// Waits up to about 5 seconds, without idling the looper, for the server to record the /me
		// request.
		for (int i = 0; i < 250 && server.lastQuery("/me") == null; i++)
			Thread.sleep(20);
		// The server answers one request at a time: once it is free again, /me has been answered,
		// and the friends request, started only when the main looper runs the /me result, fails.
		synchronized (server) {
			server.fail();
		}
		List<String> calls = awaitCall(LIST_DONE);

		assertEquals("JNI_KakaoGetLocalUserComplete(Me Name, 42, " + picture("42") + ")", calls.get(0));
		// Because the friends request fails, no friend lines appear: only the user report and then
		// the list end.
		assertEquals(LIST_DONE, calls.get(1));
		assertEquals(2, calls.size());
	}

	/** Shows the game's request dialog for friend 2, presses the button and returns the alert shown then. */
	private static AlertDialog sendMessage(int button) {
		// Asks to message friend 2 with the number 7, which the completion call echoes back. The
		// request dialog is shown through the main looper, hence the idle.
		KakaoJniMgr.CPP_facebookSendMessage("2", "Come play", 7);
		ShadowLooper.idleMainLooper();
		AlertDialog request = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Come play", shadowOf(request).getMessage().toString());
		request.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The alert must be a new dialog, not the request dialog still reported as the latest.
		assertTrue(alert != request && alert.isShowing());
		return alert;
	}

	@Test
	public void sentMessageShowsSuccessAndTellsTheGame() throws Exception {
		AlertDialog alert = sendMessage(DialogInterface.BUTTON_POSITIVE);
		assertEquals("訊息傳送成功!", shadowOf(alert).getMessage().toString());
		// The completion call carries the friend id, the number passed in, and 1.
		assertTrue(GameHost.calls().contains("JNI_KakaosendMessageComplete(2, 7, 1)"));
	}

	@Test
	public void canceledMessageShowsCancelAndTellsTheGameNothing() throws Exception {
		AlertDialog alert = sendMessage(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("訊息傳送取消", shadowOf(alert).getMessage().toString());
		for (String call : GameHost.calls())
			assertFalse(call, call.startsWith("JNI_KakaosendMessageComplete"));
	}

	@Test
	public void loginChecksAnswerTrueAndAlertsShow() {
		// Both checks answer true even though this test has not logged in.
		assertTrue(KakaoJniMgr.CPP_SocialLogInChk());
		assertTrue(KakaoJniMgr.CPP_KakaoLogInChk());

		KakaoJniMgr.CPP_KakaoUnregisterAlert();
		ShadowLooper.idleMainLooper();
		assertEquals("退出30天後遊戲資訊會自行刪除",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		KakaoJniMgr.CPP_KakaoSendMessageInfoAlert();
		ShadowLooper.idleMainLooper();
		assertEquals("FaceBookのメッセージは1分おきに送れます。",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
