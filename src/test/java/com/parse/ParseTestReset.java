package com.parse;

/** Test helper: forgets the Parse SDK's state so that the next test's Application can initialise it again. */
public final class ParseTestReset {

	private ParseTestReset() {
	}

	public static void reset() {
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
