package com.dortavan.common;

/**
 * Static checks that signal failure only by throwing IllegalStateException.
 */
public class Preconditions {

	/**
	 * Always fails.
	 * 
	 * @param failure
	 *            reason for failure
	 */
	public static final void failWith(String failure) {
		throw new IllegalStateException(failure);
	}

	/**
	 * Always fails.
	 */
	public static final void fail() {
		// Fixed message; failWith carries a reason instead.
		throw new IllegalStateException("ILLEGALSTATE");
	}

	/**
	 * Always fails, wrapping the given exception.
	 * 
	 * @param cause
	 */
	public static final void failWithCause(Exception cause) {
		throw new IllegalStateException("ILLEGALSTATE", cause);
	}

	/**
	 * Checks that the passed value is not null
	 * 
	 * @param potentialNull
	 */
	public static final void checkNotNull(Object potentialNull) {
		// Only null fails; empty strings, zero and false pass.
		if (null == potentialNull) {
			throw new IllegalStateException("unexpected null value passed");
		}
	}

	/**
	 * Checks that the passed value is not null
	 * 
	 * @param potentialNull
	 */
	public static final void checkNotNullWithMessage(String msg,
			Object potentialNull) {
		// msg only goes into the exception text; a null msg prints as "null".
		if (null == potentialNull) {
			throw new IllegalStateException("unexpected null value passed: "
					+ msg);
		}
	}

	/**
	 * Checks passed value for boolean value true
	 * 
	 * @param val
	 */
	public static final void checkTrue(boolean val) {
		if (!val) {
			throw new IllegalStateException("expected true expression");
		}
	}

}
