/*
 * Stand-in for b.a.d, an offer-wall and points SDK (a billing service), which is not rebuilt: it
 * answers unpaid. Its balance is 0 unless a test sets one with setBalance; it has no wall to show.
 */
package b.a.d;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
