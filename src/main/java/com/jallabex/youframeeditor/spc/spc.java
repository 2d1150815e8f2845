/*
 * Declares spc, which extends IntroActivity without adding any members of its own.
 */
package com.jallabex.youframeeditor.spc;

import com.jallabex.youframeeditor.IntroActivity;

public class spc extends IntroActivity {

}
