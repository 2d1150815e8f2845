/*
 * Declares vgs5, which extends IntroActivity without adding any members of its own.
 */
package com.jallabex.youframeeditor.vgs5;

import com.jallabex.youframeeditor.IntroActivity;

public class vgs5 extends IntroActivity {

}
