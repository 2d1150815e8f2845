/*
 * Declares a single no-argument dispose method for implementing classes to provide.
 */
package com.jallabex.youframeeditor.imageviewzoom;

public interface IDisposable {
	public void dispose();
}
