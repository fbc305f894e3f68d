// Stand-in for the Waps offer-wall SDK's points callbacks.
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
