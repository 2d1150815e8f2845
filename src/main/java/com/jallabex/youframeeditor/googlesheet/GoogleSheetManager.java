/*
 * Fetches two public Google Sheets feeds on background threads and reports to a handler with plain
 * numeric codes. One fetch parses a fixed template list, keeps the entries of one group id that
 * have both a name and a sheet link, and cuts each link down to a bare id. The other fetch parses
 * one sheet's worksheets feed to get its title. Each fetch has a running flag, so a start made
 * while the previous one runs is ignored and sends no message. Lookups by index or by id then work
 * on the stored template list.
 */
package com.jallabex.youframeeditor.googlesheet;

import android.os.Handler;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.util.ArrayList;

public class GoogleSheetManager {
    /**
     * Feed URLs are built as base, then feed kind, then a path or id, then the suffix.
     */
    public static final String GSS_BASE_URL = "https://spreadsheets.google.com/feeds/";
    public static final String GSS_WORKSHEETS = "worksheets/";
    public static final String GSS_SURFIX = "/public/values";
    public static final String GSS_TMPLT_LIST_URL = GSS_BASE_URL + "list/17eBjHeK_HW-QnKRxbbN6qUrRmIUkc9zHRoz1Kwi9f3g/default" + GSS_SURFIX;

    private static GoogleSheetManager mInstance = null;
    /**
     * Lazily creates the single shared instance under the class lock.
     */
    public static GoogleSheetManager getInstance(){
        synchronized(GoogleSheetManager.class){
            if (mInstance == null){
                mInstance = new GoogleSheetManager();
            }
        }
        return mInstance;
    }

    private Handler mNotifyHandler = null;
    public void setNotifyHandler(Handler handler){
        mNotifyHandler = handler;
    }

    /**
     * Null until a template fetch returns entries, and replaced rather than merged by each such
     * fetch.
     */
    public ArrayList<GoogleSheetListItem> marTemplateUploaded = null;       // Youアップロード済みのテンプレート.


    public int getUploadedTemplateCount(){
        return (marTemplateUploaded == null) ? 0 : marTemplateUploaded.size();
    }

    public ArrayList<String> getUploadedTemplateNameArray(){
        ArrayList<String> arTemplate = new ArrayList<String>();
        if ( marTemplateUploaded != null ){
            for(int i=0; i< marTemplateUploaded.size(); i++){
                GoogleSheetListItem item = marTemplateUploaded.get(i);
                if ( item != null ){
                    arTemplate.add(item.tmplt_name);
                }
            }
        }
        return arTemplate;
    }

    /**
     * Compares against sheet_url, which for stored items already holds the bare id from
     * parseDriveId, so callers must pass an id, not a full link. Returns the first match, or -1,
     * including for an empty id.
     */
    public int getMatchedIndex(String sheetId){
        if ( !YouFrameUtils.isEmpty(sheetId) ) {
            for (int i = 0; i < marTemplateUploaded.size(); i++) {
                GoogleSheetListItem item = marTemplateUploaded.get(i);
                if ( (item != null) && (sheetId.equals(item.sheet_url)) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null for an out-of-range index or a null item.
     */
    public String getSheetIdAt(int idx){
        if ( (idx >= 0 ) && (idx < marTemplateUploaded.size()) ){
            GoogleSheetListItem item = marTemplateUploaded.get(idx);
            if ( item != null ){
                return item.sheet_url;
            }
        }
        return null;
    }

    private boolean mbGetGoogleSheetTitleRunning = false;

    /**
     * mSheetTitle is cleared before the thread starts, so getSheetTitle returns null until this
     * fetch succeeds. An exception is logged and the running flag is still reset.
     */
    public void startGetGoogleSheetTitle(final String sheetId){
        if ( !mbGetGoogleSheetTitleRunning ) {
            mbGetGoogleSheetTitleRunning = true;

            mSheetTitle = null;

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        onGetGoogleSheetTitle(sheetId);
                    } catch (Exception e) {
                        DebugLog.elog("startGetGoogleSheetTitle() " + e.toString());
                    }
                    mbGetGoogleSheetTitleRunning = false;
                }
            });
            thread.start();
        }
    }

    private String mSheetTitle = null;

    public String getSheetTitle(){
        return mSheetTitle;
    }

    /**
     * Sends 3014 when parsing fails and 3015 after storing the title; the title can still be null
     * if the feed had no title outside its entries.
     */
    private void onGetGoogleSheetTitle(String sheetId){
        GoogleSheetDataParser workSheetParser = new GoogleSheetDataParser();

        // シート情報を取得.
        String srcUrl = GSS_BASE_URL + GSS_WORKSHEETS + sheetId + GSS_SURFIX;
        boolean bResult = workSheetParser.parse(srcUrl);

        if ( bResult == false ){
            DebugLog.elog("onGetGoogleSheetTitle() Failed to get WorkSheet Info " + sheetId);

            // シート情報の取得に失敗.
            if ( mNotifyHandler != null ) {
                mNotifyHandler.sendEmptyMessage(3014);
            }
        } else {
            mSheetTitle = workSheetParser.getSheetTitle();

            if ( mNotifyHandler != null ) {
                mNotifyHandler.sendEmptyMessage(3015);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Googleテンプレートシートのリストを取得.
    // ----------------------------------------------------------------------------
    private boolean mbGetGoogleSheetListRunning = false;

    // Google Sheetの最新情報をチェック
    private int mnGroupId = 0;     // グループID.

    /**
     * The group id is stored in a field for the worker to read, so a call dropped while a fetch is
     * running loses its group id.
     */
    public void startGetGoogleSheetList(int nGroupId){
        // 前の処理が実行中なら何もしない.
        if ( !mbGetGoogleSheetListRunning ) {
            mbGetGoogleSheetListRunning = true;

            mnGroupId = nGroupId;
            Thread thread = new Thread( new Runnable(){
                public void run() {
                    try{
                        onGetGoogleSheetList();
                    } catch (Exception e) {
                        DebugLog.elog("onGetGoogleSheetList() " + e.toString());
                    }
                    mbGetGoogleSheetListRunning = false;
                }
            });
            thread.start();
        }
    }

    private void onGetGoogleSheetList(){
        GoogleSheetDataParser tmpltListParser = new GoogleSheetDataParser();

        // シートリストを取得.
        boolean bResult = tmpltListParser.parse(GSS_TMPLT_LIST_URL);

        if ( bResult == false ){
            DebugLog.elog("onGetGoogleSheetList() Failed to get Template List ");

            // シートリストの取得に失敗.
            if ( mNotifyHandler != null ) {
                mNotifyHandler.sendEmptyMessage(3010);
            }
        } else {
            ArrayList<GoogleSheetListItem> arGsTemplateItem = tmpltListParser.getSheetListItemArray();
            // When the feed has no entries, the previous list is kept and 3011 is still sent.
            if ( (arGsTemplateItem != null) && (arGsTemplateItem.size() >0) ){
                // The parser's items are changed in place: each kept item's sheet_url is
                // overwritten with the id.
                marTemplateUploaded = getGsItemArrayWithGroupId(arGsTemplateItem, mnGroupId);
            }

            if ( mNotifyHandler != null ) {
                mNotifyHandler.sendEmptyMessage(3011);
            }
        }
    }

    // 指定されたグループIDのGoogle TemplateSheetData配列を抽出.
    private ArrayList<GoogleSheetListItem> getGsItemArrayWithGroupId(ArrayList<GoogleSheetListItem> arGsTemplateItem, int groupId){
        // Keeps, in feed order, the items whose group_id equals groupId and that have both a
        // template name and a sheet link. For example, groupId 2 over items with ids 1, 2 and 2,
        // where the last one has no name, yields one item.
        ArrayList<GoogleSheetListItem> arGsItemData = null;
        if ( arGsTemplateItem == null ) {
            arGsItemData = null;
        } else {
            arGsItemData = new ArrayList<GoogleSheetListItem>();
            for (int j = 0; j < arGsTemplateItem.size(); j++) {
                GoogleSheetListItem gsItemData = arGsTemplateItem.get(j);
                if ((gsItemData != null) && (gsItemData.group_id == groupId)) {
                    // グループIDが一致するかを比較.
                    if ( !YouFrameUtils.isEmpty(gsItemData.tmplt_name) &&
                            !YouFrameUtils.isEmpty(gsItemData.sheet_url) ) {
                        // Google Drive URLからID部だけを抽出.
                        gsItemData.sheet_url = parseDriveId(gsItemData.sheet_url);

                        arGsItemData.add(gsItemData);
                    }
                }
            }
        }
        return arGsItemData;
    }



    // ファイルIDのみを抽出.
    public static String parseDriveId(String path){
        // Null or empty input gives null; any other text is cut step by step and always returns a
        // string, which may be empty.
        if ( YouFrameUtils.isEmpty(path) ) {
            return null;
        } else {
            // "/edit" によるショートカットの場合..
            int idx1 = path.lastIndexOf("/edit");
            if (idx1 != -1) {
                path = path.substring(0, idx1);
            }

            // "/htmlview" によるショートカットの場合..
            int idx1a = path.lastIndexOf("/htmlview");
            if (idx1a != -1) {
                path = path.substring(0, idx1a);
            }

            // "/" によるショートカットの場合..
            int idx2 = path.lastIndexOf("/");
            // For example, a/d/XYZ/edit?usp=sharing has already lost /edit and everything after
            // it, and keeping what follows the last slash gives XYZ.
            if (idx2 != -1) {
                path = path.substring(idx2 + 1);
            }

            // "id=" によるショートカットの場合..
            int idx3 = path.indexOf("id=");
            // For example, open?id=XYZ&x=1 becomes XYZ&x=1 here, and XYZ after the & cut.
            if (idx3 != -1) {
                path = path.substring(idx3 + 3);
            }

            // "&"以降を無視.
            int idx4 = path.indexOf("&");
            if (idx4 != -1) {
                path = path.substring(0, idx4);
            }

            // "?"以降を無視.
            int idx5 = path.indexOf("?");
            if (idx5 != -1) {
                path = path.substring(0, idx5);
            }

            // "#"以降を無視.
            int idx6 = path.indexOf("#");
            if (idx6 != -1) {
                path = path.substring(0, idx6);
            }
            // A bare id with none of these markers comes back unchanged.
            return path;
        }
    }

}
