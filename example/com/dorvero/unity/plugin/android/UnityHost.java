/*
 * Replays a text file of calls, named by the calls system property, against UnityBridge and prints
 * what happens. Each line is a command word plus the remaining text. "new" builds the bridge,
 * "wait" moves the main looper's clock, "tap" clicks the ad view, and any other word is invoked by
 * reflection through call and value. The main looper is idled after every line, so work a call
 * posts to the UI thread is done before the next line runs.
 */
package com.dorvero.unity.plugin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part under Robolectric: runs the calls file named by -Dcalls against UnityBridge,
 * one Unity call a line (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		// setup() takes the activity through create, start and resume. It is published in
		// UnityPlayer.currentActivity before the first line is read.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityBridge bridge = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// The split has a limit of 2, so the remainder keeps its inner spaces: "setKeyword
			// sports news" gives ["setKeyword", "sports news"]. A blank line trims to "" and
			// yields [""], which the check below skips.
			String[] words = line.trim().split("\\s+", 2);
			String rest = words.length > 1 ? words[1] : "";
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			if (words[0].equals("new")) {
				String[] args = rest.split("\\s+");
				// "new banner 0" gives new UnityBridge("banner", 0). The second token must parse
				// as an int.
				bridge = new UnityBridge(args[0], Integer.parseInt(args[1]));
			} else if (words[0].equals("wait")) {
				// Seconds may be fractional and are truncated to whole milliseconds: "wait 1.5"
				// advances 1500 ms, and "wait 0.0005" advances 0 ms.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
			} else if (words[0].equals("tap")) {
				bridge.adView.performClick();
			} else {
				call(bridge, words[0], rest);
			}
			// This runs every task already due on the main looper without moving the clock.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Calls the public or protected method of that name and argument count, as JNI does. */
	private static void call(UnityBridge bridge, String name, String rest) throws Exception {
		// getDeclaredMethods lists only UnityBridge's own methods, in no fixed order. Among
		// overloads with equal parameter counts, whichever comes first is used.
		for (Method method : UnityBridge.class.getDeclaredMethods()) {
			int count = method.getParameterCount();
			// The text is cut into as many pieces as the method takes, and the last piece keeps
			// the remaining spaces. For "a b c", two parameters give ["a", "b c"] and four give
			// three pieces, which fails the count test. With no parameters the limit is 1, so any
			// text at all makes one piece and rules the method out.
			String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+", Math.max(count, 1));
			if (!method.getName().equals(name) || args.length != count
					|| (method.getModifiers() & (Modifier.PUBLIC | Modifier.PROTECTED)) == 0)
				continue;
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++)
				values[i] = value(method.getParameterTypes()[i], args[i]);
			method.setAccessible(true);
			// Static methods get a null receiver, so they can be called before any "new" line.
			Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : bridge, values);
			if (method.getReturnType() != void.class)
				System.out.println(name + " returned " + result);
			return;
		}
		throw new IllegalArgumentException("UnityBridge has no method " + name + " for: " + rest);
	}

	/**
	 * Only int and boolean are converted; every other parameter type receives the raw String.
	 * Boolean.parseBoolean turns anything except a case-insensitive "true" into false.
	 */
	private static Object value(Class<?> type, String text) {
		if (type == int.class)
			return Integer.parseInt(text);
		if (type == boolean.class)
			return Boolean.parseBoolean(text);
		return text;
	}
}
