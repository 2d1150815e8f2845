package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TagSlideManagementActicity extends Activity {

    private TemplateSlideAdapter adapter;

    private String mLocale;
    private int mPageType = 0;
    private boolean mbLandscape = false;
    private int mnCountryCode = 1033;
    private int mnSelectedTab = 0;
    private int mnUpdateType = 0;
    private int mnSlideSort = 0;
    private boolean mbTransferThumbDownloading = false;

    private ArrayList<TemplateData> marTemplateDataDelete = null;
    private ArrayList<String> marFilePathDelete = null;
    private ArrayList<YouTubeVideoData> marYouTubeDataDelete = null;
    private boolean mbSlideFileAddDeleted = false;

    private String msdCardPath;

    /**
     * Sends the checked items of the current tab to DownUpProgressActivity for upload. The request
     * code always equals the "PageType" extra, so the result can be matched to the kind of
     * transfer. Nothing starts when the selection yields no items.
     */
    private void __uploadSelectedItems() {
        if (mnSelectedTab == 0) {	//Template
            ArrayList<String> arsTmpltIdTrans = new ArrayList<String>();
            ArrayList<String> arsTitleTrans = new ArrayList<String>();
            ArrayList<Integer> arnSteps = new ArrayList<Integer>();
            ArrayList<TemplateData> arTemplateData;
            // Only page type 789 with group sorting (mnSlideSort 1) collects slides through their
            // tag groups. Download does the same for 802, and delete handles both.
            if (mPageType == 789 && mnSlideSort == 1) arTemplateData = getSelectedTagGroupSlideData(true);
            else arTemplateData = getSelectedTagSlideData();

            for (int i=0; i<arTemplateData.size(); i++) {
                TemplateData templateData = arTemplateData.get(i);
                if (templateData != null) {
                    arsTmpltIdTrans.add(templateData.strTemplateID);
                    arsTitleTrans.add(templateData.strTemplateName);
                    arnSteps.add(getActualTmpltStep(templateData.nTemplateType, templateData.nTemplateSteps));
                }
            }

            // The tag info is saved before the progress screen starts, so it is already stored
            // when the transfer runs.
            if (arsTmpltIdTrans.size() > 0) {
                SlideTagManager.getInstance().saveUploadTagInfo(arsTmpltIdTrans);
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 788);
                Bundle bdl = new Bundle();
                bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
                bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                // The three lists are filled together, so index i in each refers to the same
                // template.
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
                intent.putExtras(bdl);
                startActivityForResult(intent, 788);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image, Video
            // arPath and arFileId stay parallel: each path at index i pairs with the thumbnail id
            // at the same index.
            ArrayList<String> arPath = new ArrayList<String>();
            ArrayList<String> arFileId = new ArrayList<String>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        // On pages 789 and 802, a checked entry stands for a folder. Every file
                        // that SlideTagManager returns for that folder is sent, not the entry
                        // itself.
                        if (mPageType != 789 && mPageType != 802) {
                            arPath.add(fileData.file_folder + fileData.file_name);
                            arFileId.add(fileData.file_thumbnail);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == 789, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        arPath.add(subFileData.file_folder + subFileData.file_name);
                                        arFileId.add(subFileData.file_thumbnail);
                                    }
                                }
                                // The returned list is emptied once its entries are copied into
                                // arPath and arFileId.
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            if (arPath.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2577);
                intent.putExtra("FileType", mnSelectedTab);
                intent.putStringArrayListExtra("PathArray", arPath);
                intent.putStringArrayListExtra("FileIdArray", arFileId);
                startActivityForResult(intent, 2577);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 4)	{	//Font
            ArrayList<FontData> arFontData = new ArrayList<FontData>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    arFontData.add(adapter.getFontDataItem(i));
                }
            }

            if (arFontData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2321);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("FontList", arFontData);
                intent.putExtras(bdl);

                startActivityForResult(intent, 2321);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 5) {//Update
            // Only the first checked update file with data is sent; any further checked rows are
            // ignored because of the break.
            String filename = null;
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        filename = fileData.file_name;
                        break;
                    }
                }
            }

            if (filename != null) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2593);
                intent.putExtra("UpdateFile", filename);
                intent.putExtra("UpdateType", mnUpdateType);
                startActivityForResult(intent, 2593);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 6)	{ //YouTube
            ArrayList<YouTubeVideoData> arYouTubeData = new ArrayList<YouTubeVideoData>();
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    YouTubeVideoData youtubeData = adapter.getYouTubeDataItem(i);
                    if (youtubeData != null) {
                        arYouTubeData.add(youtubeData);
                    }
                }
            }

            if (arYouTubeData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2577);
                intent.putExtra("FileType", mnSelectedTab);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("YouTubeDataArray", arYouTubeData);
                intent.putExtras(bdl);
                startActivityForResult(intent, 2577);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }
    }

    /**
     * Asks for confirmation first (mode 1) and does nothing when no row is checked. The real
     * transfer happens in __downloadSelectedItems.
     */
    private void downloadSelectedItems() {
        if (adapter.getCheckedCount()!=0) {
            popupTemplateUpDownDel(1);
        }
    }
    /**
     * Mirrors __uploadSelectedItems with download page types. For image, video and font items it
     * also requests missing thumbnails.
     */
    private void __downloadSelectedItems() {
        if (mnSelectedTab == 0) {	//Template
            ArrayList<String> arsTmpltIdTrans = new ArrayList<String>();
            ArrayList<String> arsTitleTrans = new ArrayList<String>();
            ArrayList<Integer> arnSteps = new ArrayList<Integer>();
            ArrayList<TemplateData> arTemplateData;
            if (mPageType == 802 && mnSlideSort == 1) arTemplateData = getSelectedTagGroupSlideData(false);
            else arTemplateData = getSelectedTagSlideData();

            for (int i=0; i<arTemplateData.size(); i++) {
                TemplateData templateData = arTemplateData.get(i);
                if (templateData != null) {
                    arsTmpltIdTrans.add(templateData.strTemplateID);
                    arsTitleTrans.add(templateData.strTemplateName);
                    arnSteps.add(getActualTmpltStep(templateData.nTemplateType, templateData.nTemplateSteps));
                }
            }

            if (arsTmpltIdTrans.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 801);
                Bundle bdl = new Bundle();
                bdl.putStringArrayList("TmpltIdList", arsTmpltIdTrans);
                bdl.putStringArrayList("TmpltTitleList", arsTitleTrans);
                bdl.putIntegerArrayList("TmpltStepList", arnSteps);
                intent.putExtras(bdl);
                startActivityForResult(intent, 801);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image, Video
            ArrayList<String> arPath = new ArrayList<String>();
            ArrayList<String> arFileId = new ArrayList<String>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        if (mPageType != 789 && mPageType != 802) {
                            arPath.add(fileData.file_folder + fileData.file_name);
                            arFileId.add(fileData.file_thumbnail);
                            // The thumbnail check runs for each file as it is queued. Any missing
                            // thumbnail is requested over the socket while the transfer screen
                            // opens.
                            checkFileThumnailExist(fileData.file_thumbnail);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == 789, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        arPath.add(subFileData.file_folder + subFileData.file_name);
                                        arFileId.add(subFileData.file_thumbnail);
                                        checkFileThumnailExist(subFileData.file_thumbnail);
                                    }
                                }
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            if (arPath.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2578);
                intent.putExtra("FileType", mnSelectedTab);
                intent.putStringArrayListExtra("PathArray", arPath);
                intent.putStringArrayListExtra("FileIdArray", arFileId);
                startActivityForResult(intent, 2578);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 4)	{	//Font
            ArrayList<FontData> arFontData = new ArrayList<FontData>();

            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    FontData fontData = adapter.getFontDataItem(i);
                    if (fontData != null) {
                        arFontData.add(fontData);
                        checkFontThumnailExist(fontData.msFileName);
                    }
                }
            }

            if (arFontData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2337);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("FontList", arFontData);
                intent.putExtras(bdl);

                startActivityForResult(intent, 2337);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        } else if (mnSelectedTab == 5) {//Update
            // Update download does not depend on the selection; it starts whenever this tab is
            // active.
            Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
            intent.putExtra("PageType", 2594);
            startActivityForResult(intent, 2594);
            overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
        } else if (mnSelectedTab == 6)	{ //YouTube
            ArrayList<YouTubeVideoData> arYouTubeData = new ArrayList<YouTubeVideoData>();
            for (int i=0; i<adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    YouTubeVideoData youtubeData = adapter.getYouTubeDataItem(i);
                    if (youtubeData != null) {
                        arYouTubeData.add(youtubeData);
                    }
                }
            }

            if (arYouTubeData.size() > 0) {
                Intent intent = new Intent(getBaseContext(), DownUpProgressActivity.class);
                intent.putExtra("PageType", 2578);
                intent.putExtra("FileType", mnSelectedTab);
                Bundle bdl = new Bundle();
                bdl.putParcelableArrayList("YouTubeDataArray", arYouTubeData);
                intent.putExtras(bdl);
                startActivityForResult(intent, 2578);
                overridePendingTransition(mbLandscape ? R.anim.right_slide_in:R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            }
        }
    }

    /**
     * Looks for the thumbnail of an image or video under the TemplateDownload folder. If the file
     * is absent, it asks the socket thread for it. The path stays null for any tab other than 1 or
     * 2, and this method is only called from those tabs.
     */
    private void checkFileThumnailExist(String msThumbnail) {
        String transferFilePath = null;
        if (mnSelectedTab == 1) {	//Image
            transferFilePath = msdCardPath + "/YouFrameDevice/TemplateDownload/Image/" + msThumbnail;
        } else if (mnSelectedTab == 2){ //Video
            transferFilePath = msdCardPath + "/YouFrameDevice/TemplateDownload/Video/" + msThumbnail;
        }

        if (YouFrameUtils.FileExists(transferFilePath) == false) {
            if (mSocketThread != null) {
                // The flag is set only when a request is actually sent. With no socket thread,
                // nothing is requested.
                mbTransferThumbDownloading = true;

                if (mnSelectedTab == 1) {	//Image
                    mSocketThread.downloadViewerThumbnail(msThumbnail, 65535, 0, 20);
                } else if (mnSelectedTab == 2){ //Video
                    mSocketThread.downloadViewerThumbnail(msThumbnail, 65535, 0, 21);
                }
            }
        }
    }

    /**
     * Font thumbnails are looked up per locale. Unlike image and video thumbnails, the full local
     * path is passed to the download request rather than the bare name.
     */
    private void checkFontThumnailExist(String msThumbnail) {
        String transferFilePath = YouFrameFontUtils.getFontThumbnailPath(msThumbnail, mLocale, msdCardPath + "/YouFrameDevice/Fonts/Thumbnail/", true);
        if (YouFrameUtils.FileExists(transferFilePath) == false) {
            if (mSocketThread != null) {
                mbTransferThumbDownloading = true;
                mSocketThread.downloadViewerThumbnail(transferFilePath, 65535, mnCountryCode, 22);
            }
        }
    }

    private ArrayList<String> marFontNameDelete = null;
    private SocketClientThread mSocketThread = null;
    private int mnSocketWaitMode = 0;
    private boolean mbRemoveRequesting = false;

    /**
     * Asks for confirmation (mode 2) before deleting, and only when at least one row is checked.
     */
    private void deleteSelectedItems() {
        if (adapter.getCheckedCount()!=0) {
            popupTemplateUpDownDel(2);
        }
    }

    /**
     * Deletes the checked items of the current tab. Pages 789 and 790 delete local data at once.
     * Other pages send a removal request through the socket thread, and mnSocketWaitMode tells the
     * socket handler which kind of removal to perform.
     */
    private void __deleteSelectedItems() {
        if (mnSelectedTab == 0) {        // Template
            if (marTemplateDataDelete != null) {
                // The previous list is emptied before the field is pointed at a newly collected
                // list.
                marTemplateDataDelete.clear();
            }

            if (mPageType == 789 && mnSlideSort == 1) marTemplateDataDelete = getSelectedTagGroupSlideData(true);
            else if (mPageType == 802 && mnSlideSort == 1) marTemplateDataDelete = getSelectedTagGroupSlideData(false);
            else marTemplateDataDelete = getSelectedTagSlideData();
            if (marTemplateDataDelete.size() == 0) {
                return;
            }

            // With group sorting, each checked group's tag is removed with the third argument
            // false. onAfterTagChange then runs once after the loop, not once per tag.
            if ((mPageType == 789 || mPageType == 802) && mnSlideSort == 1) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getCheckedAt(i) == 1) {
                        TemplateGroupData groupData = (TemplateGroupData) adapter.getItem(i);
                        if (groupData != null) {
                            SlideTagManager.getInstance().deleteTag(mPageType == 789, groupData.strGroupName, false);
                        }
                    }
                }
                SlideTagManager.getInstance().onAfterTagChange(mPageType == 789);
            }

            if (mPageType == 789 || mPageType == 790) {
                deleteLocalSlideData(marTemplateDataDelete);
                mbSlideFileAddDeleted = true;
                initGridView();
            } else {
                // mbRemoveRequesting blocks a second remote removal while one is pending; further
                // deletes are ignored until it is cleared. The busy UI is shown before the socket
                // work starts.
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = 6;

                    // The socket handler is only triggered if the thread could be started.
                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab ==1 || mnSelectedTab ==2)	{	//Image , Video
            // The same field holds the paths for both image/video and update deletes, so it is
            // reused and cleared rather than reallocated.
            if (marFilePathDelete == null) {
                marFilePathDelete = new ArrayList<String>();
            } else {
                marFilePathDelete.clear();
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null) {
                        if (mPageType != 789 && mPageType != 802) {
                            marFilePathDelete.add(fileData.file_folder + fileData.file_name);
                        } else {
                            ArrayList<ViewerFileData> arViewerFileData = SlideTagManager.getInstance().getFileDataArray(mPageType == 789, mnSelectedTab, fileData.file_folder, -1);
                            if (arViewerFileData != null) {
                                for (int j=0; j<arViewerFileData.size(); j++) {
                                    ViewerFileData subFileData = arViewerFileData.get(j);
                                    if (subFileData != null) {
                                        marFilePathDelete.add(subFileData.file_folder + subFileData.file_name);
                                    }
                                }
                                arViewerFileData.clear();
                            }
                        }
                    }
                }
            }

            if (marFilePathDelete.size() == 0) {
                return;
            }

            if (mPageType == 789 || mPageType == 790) {
                deleteLocalFileData(marFilePathDelete);
                // Deleted paths are also added to SlideTagManager's delete backup, after the local
                // delete.
                SlideTagManager.getInstance().addAllToFilePathDeleteBackup(marFilePathDelete);
                initGridView();
            } else {
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = 28;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab == 6) {	//YouTube
            // Unlike the other tabs, there is no empty-selection check here, and null items from
            // the adapter are not filtered out.
            ArrayList<YouTubeVideoData> arNewYouTubeVideoData = new ArrayList<YouTubeVideoData>();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    arNewYouTubeVideoData.add(adapter.getYouTubeDataItem(i));
                }
            }

            if (mPageType == 789 || mPageType == 790) {
                // The share helper is initialised on first use before any share info is removed.
                if (YouTubeShareVideoHelper.getInstance().isInited() == false) {
                    YouTubeShareVideoHelper.getInstance().init(getBaseContext());
                }

                YouTubeShareVideoHelper.getInstance().removeYouTubeShareInfo(arNewYouTubeVideoData);
                initGridView();
            } else {
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    // The list is kept in a field so the socket handler can read it once the
                    // removal runs.
                    marYouTubeDataDelete = arNewYouTubeVideoData;
                    mnSocketWaitMode = 29;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }
        } else if (mnSelectedTab == 4) {	//Font
            if (marFontNameDelete != null) {
                marFontNameDelete.clear();
            } else {
                marFontNameDelete = new ArrayList<String>();
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    FontData fontData = adapter.getFontDataItem(i);
                    if (fontData != null) {
                        marFontNameDelete.add(fontData.msFileName);
                    }
                }
            }

            if (marFontNameDelete.size() == 0) {
                return;
            }

            if (mPageType == 789 || mPageType == 790) {
                deleteLocalFontData(marFontNameDelete);
                initGridView();
            } else {
                if (mbRemoveRequesting == false) {
                    mbRemoveRequesting = true;
                    m_BusyUiHandler.sendEmptyMessage(1);
                    mnSocketWaitMode = 13;

                    if (startSocketThread()) {
                        mSocketHandler.sendEmptyMessage(1);
                    }
                }
            }

        } else if (mnSelectedTab == 5) {	// Update
            if (marFilePathDelete == null) {
                marFilePathDelete = new ArrayList<String>();
            } else {
                marFilePathDelete.clear();
            }

            // Update files are always deleted locally from the Update folder, whatever the page
            // type. A row without a file name is skipped.
            String msFilePart = msdCardPath + "/YouFrameDevice/Update/";
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getCheckedAt(i) == 1) {
                    ViewerFileData fileData = adapter.getFileDataItem(i);
                    if (fileData != null && fileData.file_name != null) {
                        marFilePathDelete.add(msFilePart + fileData.file_name);
                    }
                }
            }

            if (marFilePathDelete.size() == 0) {
                return;
            }

            deleteLocalFileData(marFilePathDelete);
            mbSlideFileAddDeleted = true;
            // The view UI is rebuilt before the grid, and mbSlideFileAddDeleted records that files
            // changed.
            initViewUI();
            initGridView();
        }
    }

}
