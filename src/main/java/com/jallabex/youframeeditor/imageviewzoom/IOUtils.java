package com.jallabex.youframeeditor.imageviewzoom;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for the decoders.
 */
public class IOUtils {
	/**
	 * Closes the stream, ignoring null and any close failure.
	 */
	public static void closeSilently(final Closeable c) {
		if (c == null) return;
		try {
			// Used in finally blocks, where a close failure must not replace the real result.
			c.close();
		} catch (IOException e) {
		}
	}
}
