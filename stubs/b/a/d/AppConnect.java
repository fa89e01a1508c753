/*
 * Stand-in for b.a.d, an offer-wall and points SDK (a billing service), which is not rebuilt: it
 * answers unpaid. Its balance is 0 unless a test sets one with setBalance; it has no wall to show.
 */
package b.a.d;

import android.content.Context;

public class AppConnect {

	private static AppConnect instance;

	private int balance;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/**
	 * Only a test's own call gives the stand-in a balance.
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", balance);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points > balance) {
			notifier.getUpdatePointsFailed("not enough points");
		} else {
			balance -= points;
			notifier.getUpdatePoints("points", balance);
		}
	}

	/**
	 * There is no offer wall in the stand-in.
	 */
	public void showOffers(Context context) {
	}
}
