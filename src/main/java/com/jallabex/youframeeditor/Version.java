package com.jallabex.youframeeditor;

/**
 * Build selector of this editor; "102" is the build that also sends editor_se "102" to the
 * customer template server.
 */
public class Version {
	public static final String VER_CODE_SELECTOR = "102";
}
