/*
 * Declares test, which extends IntroActivity without adding any members of its own.
 */
package com.jallabex.youframeeditor.test;

import com.jallabex.youframeeditor.IntroActivity;

public class test extends IntroActivity {

}
