/*
 * Holds per-message delivery settings as plain int fields: priority, reliability, tracking,
 * session, speed, cost, expiration and delay. The constructor fills in the defaults. Of the
 * setters, only setPriority checks its argument; the rest store whatever they are given. The class
 * is Serializable, so its fields go through default Java serialization.
 */
package oracle.panama.messaging.common;

import java.io.Serializable;

public class MessageInfo implements Serializable{

	/**
	 * Priority levels, where a smaller number is more urgent: HIGHEST is 0 and LOWEST is 4.
	 */
	public static final int HIGHEST = 0;
	public static final int	HIGH = 1;
	public static final int	NORMAL= 2;
	public static final int	LOW = 3;
	public static final int	LOWEST= 4;

	public static final int	NOT_RELIABLE = 0;
	public static final int	RELIABLE= 1;

	/**
	 * Tracking modes kept in mTracking; setTracking does not check that its argument is one of
	 * them.
	 */
	public static final int NO_TRACK= 0;
	public static final int	TIGHT_NOTIFICATION = 1;
        public static final int TIGHT_FULL_TRACK = 2;
	public static final int	LOOSE_NOTIFICATION = 3;
	public static final int	LOOSE_FULL_TRACK= 4;

	public static final int	NO_SESSION = 0;
	public static final int	TIGHT_SESSION= 1;
	public static final int	LOOSE_SESSION= 2;

	int mExpiration;
	int mReliability;
	int mPriority;
	int mSpeed;
	int mCost;
	int mTracking;
	/**
	 * The only field given a value where it is declared; the constructor sets every other default.
	 */
	int mSession = NO_SESSION;
	int mDelay;

	public MessageInfo() {
		mReliability = NOT_RELIABLE;
		mTracking = NO_TRACK;
		mPriority = NORMAL;
		mSpeed = 5;
		mCost = 5;
		// Expiration starts at -1 and delay at 0; neither setter rejects negative values.
		mExpiration = -1;
		mDelay = 0;
	}

	public int getDelay() {
		return mDelay;
	}

	public int getExpiration() {
		return mExpiration;
	}

	public int getPriority() {
		return mPriority;
	}

	public int getSpeedLevel() {
		return mSpeed;
	}

	public int getCostLevel() {
		return mCost;
	}

	public int getReliability() {
		return mReliability;
	}

	public int getTracking() {
		return mTracking;
	}

	public int getSession() {
		return mSession;
	}

	public void setDelay(int delay) {
		mDelay = delay;
	}

	public void setExpiration(int expiration) {
		mExpiration = expiration;
	}

	public void setPriority(int priority) {
		// Clamps to HIGHEST..LOWEST. For example, 5 becomes 4 and -2 becomes 0.
		if (priority < HIGHEST) {
			priority = HIGHEST;
		}
		else if (priority > LOWEST) {
			priority = LOWEST;
		}
		mPriority = priority;
	}
	public void setSpeedLevel(int speed) {
		mSpeed = speed;
	}
	public void setCostLevel(int cost) {
		mCost = cost;
	}

	public void setReliability(int reliable) {
		mReliability = reliable;
	}

	public void setTracking(int tracking) {
		mTracking = tracking;
	}

	public void setSession(int session) {
		mSession = session;
	}
}
