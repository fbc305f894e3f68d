// Stand-in for the Waps offer-wall SDK, an ad service that is not rebuilt: it answers unpaid
// (0 points), its online parameters keep the check on (hiapkCheckPass=true), and it shows no offers.
package com.waps;

import android.content.Context;

import java.util.Map;

public class AppConnect {
	private static AppConnect instance;
	private final Map<String, String> config = Map.of("hiapkCheckPass", "true");
	private final int points = 0;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setPushIcon(int icon) {
	}

	public String getConfig(String key, String defaultValue) {
		return config.getOrDefault(key, defaultValue);
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}

	public void showOffers(Context context) {
	}

	/** Releases the connection: the next getInstance makes a new one. */
	@Override
	public void finalize() {
		instance = null;
	}
}
