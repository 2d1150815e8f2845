/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.jallabex.youframeeditor.controls;

public class TemplateFolderAdd {
	
}
