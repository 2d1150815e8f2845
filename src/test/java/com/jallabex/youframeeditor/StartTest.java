package com.jallabex.youframeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher prepares the device folders from the assets and opens the home screen; its Playlists
 * tile connects to the viewer stand-in. The home screen is drawn to target/screens/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends DeviceTestBase {

	@Test
	public void launcherOpensHomeThatConnectsToViewer() throws Exception {
		YouFrameDeviceActivity home = startUpToDate();
		assertTrue(new File(DEVICE, "Template/TemplateGroupDefine.xml").isFile());
		assertTrue(new File(DEVICE, "Fonts/font_eng_07.ttf").isFile());
		// The home grid has four tiles; tile 2 opens the playlists.
		assertEquals(4, ((GridView) home.findViewById(R.id.intro_body_grid)).getAdapter().getCount());
		draw(home.getWindow().getDecorView(), "home");

		tile(home, 2);
		// Peeked so the started page can still be taken for the class check below.
		waitUntil("the playlists", 20000, () -> shadowOf(home).peekNextStartedActivity() != null);
		// The socket is ready by the time the playlist page starts.
		assertTrue(SocketClientThread.getSocketReady());
		assertEquals(PlayListManagementActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** A template the user copied into Custom/: the next start defines the custom group (1000) for it. */
	@Test
	public void nextStartDefinesTheCustomGroup() throws Exception {
		// The first start prepares the device folders; the template is copied only after that.
		startApp();
		File custom = new File(DEVICE, "Custom/MyFrame.xml");
		custom.getParentFile().mkdirs();
		Files.write(custom.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><YouFrame><template><template_type>100001</template_type>"
				+ "<template_group>1000</template_group><template_orientation>landscape</template_orientation>"
				+ "<template_steps>1</template_steps><template_title>Mine</template_title></template></YouFrame>").getBytes("UTF-8"));
		// The second start finds the file in Custom/ and defines group 1000, the group the file
		// names.
		startApp();
		assertTrue(read(new File(DEVICE, "Template/TemplateGroupDefine.xml")).contains("<group_id>1000</group_id>"));
	}
}
