package com.jallabex.youframeeditor;

import static org.junit.Assert.assertTrue;

import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;

import org.junit.Test;

/** The start: the launcher prepares the device folders from the assets and opens the home screen. */
public class StartTest extends DeviceTestBase {

	@Test
	public void launcherPreparesDeviceAndOpensHome() {
		YouFrameDeviceActivity home = startApp();
		assertTrue(new File(DEVICE, "Template/TemplateGroupDefine.xml").isFile());
		assertTrue(new File(DEVICE, "Fonts/font_eng_07.ttf").isFile());
		assertTrue(home.findViewById(R.id.btn_setting).isShown());
	}
}
