/*
 * Lets voicecall run from the command line: main hands its arguments, newline-joined, to the
 * nested Run test through a system property, and Run seeds them as contacts through open and
 * prints each list row's text.
 */
package com.valratix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import host.ContactsProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts voicecall under Robolectric, its host here, as Android would: the contacts given as name=number go into the phone's contacts, then the names that the main screen's list shows are printed. */
public class Start {
	public static void main(String[] args) {
		// JUnitCore builds Run itself and passes it no arguments, so the contacts travel in this
		// property.
		System.setProperty("contacts", String.join("\n", args));
		Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Registers the contacts stand-in, puts each "name=number,number" into it and starts voicecall. */
	static voicecall open(String... contacts) {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String contact : contacts) {
			// A limit of 2 keeps any further "=" in the numbers part; an entry without "=", such
			// as "王五", gives one part and so no phone rows.
			String[] parts = contact.split("=", 2);
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, parts[0]);
			Uri uri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
			if (parts.length == 2) {
				for (String number : parts[1].split(",")) {
					values = new ContentValues();
					// The new contact's id is the last segment of the returned row URI, for
					// example 1 for the first contact inserted.
					values.put(Phone.CONTACT_ID, uri.getLastPathSegment());
					values.put(Phone.NUMBER, number);
					resolver.insert(Phone.CONTENT_URI, values);
				}
			}
		}
		voicecall activity = Robolectric.buildActivity(voicecall.class).setup().get();
		// Runs the work posted to the main looper during setup, so the list is filled before
		// callers read it.
		shadowOf(activity.getMainLooper()).idle();
		return activity;
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() {
			String contacts = System.getProperty("contacts");
			// An empty property must give no contacts, since "".split("\n") would give one contact
			// with an empty name.
			ListView list = open(contacts.isEmpty() ? new String[0] : contacts.split("\n")).findViewById(R.id.ListView01);
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText());
			}
		}
	}
}
