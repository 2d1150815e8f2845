package com.jallabex.youframeeditor;

import android.app.Activity;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity {
    private TemplateSlideAdapter adapter;

    private boolean mbAdapterAdding = false;

    private YouTubeVideoData mAddedYouTubeFile = null;

    // Loads the videos of the added playlist in the background and adds them to the adapter.
    class YouTubeListThread extends Thread {

        @Override
        public void run() {
            ArrayList<IDSelectData> arPlVideoData = null;

            // Busy message 1 is paired with message 2 at the end, which is sent whether or not any
            // videos were found.
            m_BusyUiHandler.sendEmptyMessage(1);
            // Fills YouTubeManager.marPlVideoData for the added playlist; the results are read
            // from that shared field afterwards.
            YouTubeManager.getInstance().onGetYouTubePlVideoInfoThread(
                    mAddedYouTubeFile.youtube_id, "", "");

            ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();

            if (YouTubeManager.getInstance().marPlVideoData != null
                    && YouTubeManager.getInstance().marPlVideoData.size() != 0) {
                arPlVideoData = YouTubeManager.getInstance().marPlVideoData;
                int i = 0;
                for (i = 0; i < YouTubeManager.getInstance().marPlVideoData.size(); i++) {
                    YouTubeVideoData newPlVideoData = new YouTubeVideoData();
                    newPlVideoData.youtube_id = arPlVideoData.get(i).item_id;
                    newPlVideoData.youtube_title = arPlVideoData.get(i).item_title;
                    // getSafeInteger turns the item_info text into the play time.
                    newPlVideoData.youtube_play_time = YouFrameUtils
                            .getSafeInteger(arPlVideoData.get(i).item_info);
                    // Each entry is stored as a single video, not a playlist.
                    newPlVideoData.youtube_play_list = 0;
                    arNewYouTubeVideoData.add(newPlVideoData);
                }

                for (i = 0; i < arNewYouTubeVideoData.size(); i++) {
                    YouTubeVideoData viewerFileData = null;
                    viewerFileData = arNewYouTubeVideoData.get(i);
                    if (viewerFileData != null) {
                        adapter.addItem(viewerFileData);
                    }
                }
                arNewYouTubeVideoData.clear();
                // Cleared only when videos were added; an empty or null result leaves the flag
                // unchanged.
                mbAdapterAdding = false;

                // Messages 2 and 3 are sent only after every item has been added.
                m_ParsingHandler.sendEmptyMessage(2);
                m_ParsingHandler.sendEmptyMessage(3);
            }

            m_BusyUiHandler.sendEmptyMessage(2);
        }
    }
}
