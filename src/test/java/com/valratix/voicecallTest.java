/*
 * Drives voicecall through Robolectric as a user would: each test seeds contacts with Start.open,
 * taps views or list rows, and checks the dialogs shown, the intents started and the trial
 * counters kept in shared preferences. Speech is typed into the recognizer dialog's text field by
 * say, rather than spoken.
 */
package com.valratix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class voicecallTest {
	/**
	 * Covers the three cases the tests need: a contact with two numbers, one with a single number,
	 * and one with none, which open inserts with no phone rows.
	 */
	private static final String[] CONTACTS = { "张三=13800000001,13800000009", "李四=13800000002", "王五" };

	private static AlertDialog click(voicecall activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// Gives the latest dialog Robolectric recorded, which may be one left by an earlier click,
		// or null if none was shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Speaks the words into the recognizer stand-in that the mic button opens, and gives the call that follows. */
	private static Intent say(voicecall activity, String words) {
		AlertDialog recognizer = click(activity, R.id.button1);
		((EditText) shadowOf(recognizer).getView()).setText(words);
		recognizer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		// Null when recognition started no activity, as for a name that matches no contact.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void assertCall(String number, Intent intent) {
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:" + number, intent.getDataString());
	}

	@Test
	public void startListsTheContacts() {
		ListView list = Start.open(CONTACTS).findViewById(R.id.ListView01);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(CONTACTS[i].split("=")[0],
					((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		}
	}

	@Test
	public void tappingAContactOffersItsNumbersAndCallsTheChosenOne() {
		voicecall activity = Start.open(CONTACTS);
		ListView list = activity.findViewById(R.id.ListView01);
		// Row 0 is 张三, the contact with two numbers.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "13800000001", "13800000009" }, shadowOf(picker).getItems());
		// Choosing the second item must call 13800000009, so the number picked, not the first, is
		// dialled.
		shadowOf(picker).clickOnItem(1);
		assertCall("13800000009", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tappingAContactWithNoNumberOpensNothing() {
		ListView list = Start.open(CONTACTS).findViewById(R.id.ListView01);
		// Row 2 is 王五, who has no phone rows, so no picker may appear.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sayingANameCallsItsFirstNumber() {
		voicecall activity = Start.open(CONTACTS);
		// The spoken text carries a space and a full-width full stop, yet it must still match 张三,
		// and only the first of its two numbers is called.
		assertCall("13800000001", say(activity, "张 三。"));
		assertNull(say(activity, "赵六"));
	}

	@Test
	public void sayingTheNameOfTheThousandAndFirstContactCallsIt() {
		String[] contacts = new String[1001];
		for (int i = 0; i < contacts.length; i++) {
			// Contact i gets number 13800001000 + i, so the last one, 联系人1000, gets 13800002000;
			// the test shows a name past the first thousand is still matched.
			contacts[i] = "联系人" + i + "=" + (13800001000L + i);
		}
		assertCall("13800002000", say(Start.open(contacts), "联系人1000"));
	}

	@Test
	public void withNoContactsTheMicWarnsThatThereIsNoServer() {
		// Open with no arguments seeds no contacts, and the mic then shows this server warning
		// instead of the recognizer.
		assertEquals("未能连接到识别服务器，请重启程序再试！", message(click(Start.open(), R.id.button1)));
	}

	@Test
	public void theTrialAllowsFiveVoiceUsesAndStoresTheCount() {
		voicecall activity = Start.open(CONTACTS);
		for (int i = 0; i < 5; i++) {
			// An empty message means the recognizer dialog opened rather than a warning.
			assertEquals("", message(click(activity, R.id.button1)));
		}
		// Five uses bring the stored count down to zero, so the sixth click below gets the limit
		// warning, of which only the first eight characters are checked.
		assertEquals(0, activity.getSharedPreferences("trialNum", 0).getInt("trialNum", -1));
		assertEquals("您的试用次数已达", message(click(activity, R.id.button1)).substring(0, 8));
	}

	@Test
	public void enoughPointsMakeVoiceUseUnlimited() {
		SharedPreferences trial = RuntimeEnvironment.getApplication().getSharedPreferences("trialNum", 0);
		// 59 points stored before the activity starts lift the limit: all six clicks open the
		// recognizer and trialNum stays unset or at 5.
		trial.edit().putInt("points", 59).commit();
		voicecall activity = Start.open(CONTACTS);
		for (int i = 0; i < 6; i++) {
			assertEquals("", message(click(activity, R.id.button1)));
		}
		assertEquals(5, trial.getInt("trialNum", 5));
	}

	@Test
	public void theDialPadButtonOpensTheDialler() {
		voicecall activity = Start.open(CONTACTS);
		click(activity, R.id.Button03);
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theAboutButtonShowsTheAboutScreen() {
		voicecall activity = Start.open(CONTACTS);
		click(activity, R.id.Button02);
		// Builds the about screen from the intent Button02 started, then checks that the first
		// child of its content view shows the about string.
		about screen = Robolectric.buildActivity(about.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.about), text.getText().toString());
	}

	@Test
	public void removeBlankDropsSpacesBracketsAndPunctuation() {
		// Spaces and both ASCII and full-width brackets and punctuation go while letters and Han
		// characters stay; null gives null.
		assertEquals("LiMing张三", voicecall.removeBlank(" Li (Ming).,&*$^张（三）！，。"));
		assertNull(voicecall.removeBlank(null));
	}
}
