/*
 * Wraps the Google Drive service for one account: it lists the subfolders of a folder and gives a
 * folder a public link, each on a background thread, and reports the outcome to a Handler as GDMN_
 * message codes. Browsing keeps two parallel stacks, folder ids and folder names, whose first
 * entry is the Drive root and whose last entry is the current folder. The expected order is init,
 * then changeGoogleDriveAccount, then startGetGoogleDriveFolderList with an empty id to resolve
 * the root. After that, the caller moves with the prepareMove methods and lists again with the
 * no-argument start. Auth problems leave a status code or an Intent in public fields for the
 * handler's receiver to use.
 */
package com.jallabex.youframeeditor.googlesheet;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;
import com.google.api.services.drive.model.PermissionList;
import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class GoogleDriveManager {
    // messages
    public static final int GDMN_GET_FOLDER_LIST_SUCCEEDED =		9041;	// Google Driveからフォルダリストを取得完了.
    public static final int GDMN_GET_FOLDER_LIST_FAILED =			9042;	// Google Driveからフォルダリストの取得失敗.
    public static final int GDMN_GPS_AVAILABILTY_ERROR =            9043;	// Google Play Servicesの設定が無効です.
    public static final int GDMN_GPS_USER_AUTH_ERROR =				9044;	// Google Drive APIのユーザ認証エラー.
    public static final int GDMN_PERMISSION_CHECK_SUCCEEDED =		9045;	// Google パーミッションチェック完了.
    public static final int GDMN_PERMISSION_CHECK_FAILED =			9046;	// Google パーミッションチェック失敗.

    private static GoogleDriveManager mInstance = null;
    /**
     * Lazily creates the single shared instance under the class lock, so every caller sees the
     * same account, service and folder stacks.
     */
    public static GoogleDriveManager getInstance(){
        synchronized(GoogleDriveManager.class){
            if (mInstance == null){
                mInstance = new GoogleDriveManager();
            }
        }
        return mInstance;
    }

    private String  mGoogleDriveId;
    /**
     * Built together in __initGoogleDriveApi; isAuthorized treats either one being null as not
     * signed in.
     */
    GoogleAccountCredential credential;
    /**
     * Created once per instance and handed to the Drive builder.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    Drive mGdService;
    private Context mContext = null;
    private boolean mbInited = false;
    private Handler mHandler = null;

    /**
     * Subfolders of the current folder, in sorted order. The same list object is refilled in
     * place, so whoever holds it sees the new contents without being given a new list.
     */
    public ArrayList<IDSelectData> marFolderData = null;
    public boolean mbRootParesed = false;       // マイドライブをパースしたかどうか.

    /**
     * Connection status code from the last Play Services availability failure, read after
     * GDMN_GPS_AVAILABILTY_ERROR arrives.
     */
    public int    mnLastGpsAvailError = 0;           // Google Play ServicesのError detail
    public Intent mIntentUserAuth = null;       //　Googleの権限をとるダイアログ.

    /**
     * Parallel breadcrumb stacks. Index 0 is the root, named from R.string.my_drive, and the last
     * entry is the current folder. They grow in prepareMoveToSubFolder and shrink in
     * prepareMoveToUpperFolder.
     */
    private ArrayList<String> marFolderId = new ArrayList<>();
    private ArrayList<String> marFolderName = new ArrayList<>();

    /**
     * Must run before any listing, because account setup reads mContext and results are sent to
     * the handler; with a null handler the messages are dropped.
     */
    public void init(Context context, Handler handler){
        mbInited = true;
        mContext = context;
        mHandler = handler;
    }

    public boolean isInited(){
        return mbInited;
    }

    /**
     * True once an account name is stored and both the credential and the service exist; no
     * request is made, so Drive can still refuse later with GDMN_GPS_USER_AUTH_ERROR.
     */
    public boolean isAuthorized(){
        if ( YouFrameUtils.isEmpty(mGoogleDriveId) ||
                ((credential == null) || (mGdService == null))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for the full Drive scope with exponential back-off. The account comes from
     * mGoogleDriveId, so that field must be set before this call. The service is named after the
     * app's package.
     */
    private void __initGoogleDriveApi(String account){
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(mContext, Collections.singleton("https://www.googleapis.com/auth/drive"))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(mGoogleDriveId);

        // Drive サービスを取得.
        mGdService = new com.google.api.services.drive.Drive.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(mContext.getPackageName())
                .build();
    }

    /**
     * The first non-empty account builds the credential and the service; later calls only switch
     * the credential's selected account and keep the same service. A null or empty account changes
     * nothing beyond clearing mbRootParesed.
     */
    public void changeGoogleDriveAccount(String account){
        mbRootParesed = false;
        if ( !YouFrameUtils.isEmpty(account) ) {
            if ( (credential == null) || (mGdService == null) ){
                mGoogleDriveId = account;
                __initGoogleDriveApi(mGoogleDriveId);
            } else {
                credential.setSelectedAccountName(account);
            }
        }
    }

    /**
     * True at the root, or before any folder is known, when a stack holds at most one entry.
     */
    public boolean isMyDrive(){
        if ( marFolderId.size() <= 1 ) return true;
        if ( marFolderName.size() <= 1 ) return true;
        return false;
    }

    /**
     * Top of the id stack, or an empty string before any listing; passing that empty string to
     * startGetGoogleDriveFolderList(String) lists the root.
     */
    public String getCurrentFolderId(){
        return ((marFolderId.size() == 0) ? "" : marFolderId.get(marFolderId.size()-1));
    }

    public String getCurrentFolderName(){
        return ((marFolderName.size() == 0) ? "" : marFolderName.get(marFolderName.size()-1));
    }

    /**
     * Pops the current folder so the no-argument start lists its parent; with stacks [root, A] it
     * leaves [root] and returns true, while at the root it returns false and changes nothing.
     */
    public boolean prepareMoveToUpperFolder(){
        mbRootParesed = true;
        if ( (marFolderId.size() <= 1) || (marFolderName.size() <= 1) ){
            return false;
        } else {
            marFolderId.remove(marFolderId.size()-1);
            marFolderName.remove(marFolderName.size()-1);
            return true;
        }
    }

    /**
     * idx indexes marFolderData as last filled, so it must come from that list. The chosen
     * folder's id and title are pushed, ready for the no-argument start.
     */
    public boolean prepareMoveToSubFolder(int idx){
        mbRootParesed = true;
        if ( (idx < 0) || (idx >= marFolderData.size()) ){
            return false;
        }else {
            IDSelectData data = marFolderData.get(idx);
            if ( data != null ){
                marFolderId.add(data.item_id);
                marFolderName.add(data.item_title);
                return true;
            }
            return false;
        }
    }

    public void startGetGoogleDriveFolderList(final String folderId){
        // Old entries are cleared at once on the calling thread; the worker thread then runs the
        // request and posts the new entries.
        if ( marFolderData != null ){
            marFolderData.clear();
        } else {
            marFolderData = new ArrayList<IDSelectData>();
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onGetGoogleDriveFolderList(folderId);
            }
        });
        thread.start();
    }
    public void startGetGoogleDriveFolderList(){
        // With an empty stack there is nothing to list, so FAILED is sent without any request; the
        // first listing must therefore go through the String overload.
        if ( marFolderId.size() == 0 ){
            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GET_FOLDER_LIST_FAILED);
            }
        } else {
            startGetGoogleDriveFolderList(marFolderId.get(marFolderId.size() - 1));
        }
    }

    // フォルダリストを取得.
    public void onGetGoogleDriveFolderList(String folderId){
        // Runs on the worker thread, and success is sent only after every page has been read. The
        // two Google exceptions are caught before the generic Exception so each reaches its own
        // code.
        try{
            // Drive APIを使用してフォルダリストを取得.
            patchGoogleDriveFolderDataFromApi(folderId);

            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GET_FOLDER_LIST_SUCCEEDED);
            }
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            DebugLog.elog("onGetGoogleDriveFolderList()" + availabilityException.toString());

            mnLastGpsAvailError = availabilityException.getConnectionStatusCode();
            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GPS_AVAILABILTY_ERROR);
            }
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // 手動認証を救うためのエラーメッセージ.
            DebugLog.elog("onGetGoogleDriveFolderList()" + userRecoverableException.toString());

            // Kept for the handler's receiver, which can start it to let the user grant access.
            mIntentUserAuth = userRecoverableException.getIntent();
            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GPS_USER_AUTH_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.elog("onGetGoogleDriveFolderList()" + e.toString());

            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GET_FOLDER_LIST_FAILED);
            }
        }
    }

    // Google Drive APIを使用して取得.
    private void patchGoogleDriveFolderDataFromApi(String folderId)
            throws IOException {
        // An empty id means the root: About supplies the root id, and both stacks are reset to
        // that single entry, which drops any earlier path.
        if ( YouFrameUtils.isEmpty(folderId) ){
            About about = mGdService.about().get().execute();
            // If About returns null, folderId stays empty, no listing is made and marFolderData
            // stays cleared.
            if ( about != null ){
                folderId = about.getRootFolderId();
                marFolderId.clear();
                marFolderId.add(folderId);

                marFolderName.clear();
                marFolderName.add(mContext.getString(R.string.my_drive));
            }
        }

        if ( !YouFrameUtils.isEmpty(folderId) ) {
            // Requests every non-trashed child of the folder; the loop below keeps only children
            // whose MIME type is the folder type.
            Drive.Files.List request = mGdService.files().list().setQ("'" + folderId + "' in parents and trashed = false");
            final ArrayList<IDSelectData> folders = new ArrayList<IDSelectData>();

            // Results come in pages. Each response's next-page token is set on the request, and
            // the loop stops when that token is null or empty; three pages mean three execute
            // calls.
            do {
                FileList children = request.execute();
                for (File child : children.getItems()) {
                    String mimeType = child.getMimeType();
                    if (!YouFrameUtils.isEmpty(mimeType)) {
                        if (mimeType.equals("application/vnd.google-apps.folder")) {
                            IDSelectData data = new IDSelectData();
                            data.item_id = child.getId();
                            data.item_title = child.getTitle();
                            folders.add(data);
                        }
                    }
                }
                request.setPageToken(children.getNextPageToken());
            } while (request.getPageToken() != null &&
                    request.getPageToken().length() > 0);

            // ソート.
            if ( folders.size() > 0 ) {
                // Uses IDSelectData's natural ordering.
                Collections.sort(folders);
            }
            // The shown list (a dialog's adapter holds it) is refilled on the handler's thread,
            // before the success message.
            Runnable fill = new Runnable() {
                @Override
                public void run() {
                    marFolderData.clear();
                    marFolderData.addAll(folders);
                }
            };
            // Without a handler, the list is filled directly on the worker thread.
            if ( mHandler != null ) {
                mHandler.post(fill);
            } else {
                fill.run();
            }
        }
    }

    // Permissionとその共有リンクを追加.
    public void startAddGoogleDriveFolderPermission(final String folderId){
        // Runs the check off the caller's thread; the result comes back only as a handler message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onGetGoogleDriveFolderPermission(folderId);
            }
        });
        thread.start();
    }

    // フォルダに Permissionを追加.
    public void onGetGoogleDriveFolderPermission(String folderId){
        // An empty folderId makes no request and still reports GDMN_PERMISSION_CHECK_SUCCEEDED.
        try{
            // Drive APIを使用して、パーミッションをチェック.
            patchGoogleDriveFolderPermissionFromApi(folderId);

            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_PERMISSION_CHECK_SUCCEEDED);
            }
        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            DebugLog.elog("onGetGoogleDriveFolderPermission()" + availabilityException.toString());

            mnLastGpsAvailError = availabilityException.getConnectionStatusCode();
            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GPS_AVAILABILTY_ERROR);
            }
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // 手動認証を救うためのエラーメッセージ.
            DebugLog.elog("onGetGoogleDriveFolderPermission()" + userRecoverableException.toString());

            mIntentUserAuth = userRecoverableException.getIntent();
            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_GPS_USER_AUTH_ERROR);
            }
        } catch (Exception e) {
            DebugLog.elog("onGetGoogleDriveFolderPermission()" + e.toString());

            if ( mHandler != null ) {
                mHandler.sendEmptyMessage(GDMN_PERMISSION_CHECK_FAILED);
            }
        }
    }

    private void patchGoogleDriveFolderPermissionFromApi(String folderId)
            throws IOException {
        if ( !YouFrameUtils.isEmpty(folderId) ) {
            PermissionList permissions = mGdService.permissions().list(folderId).execute();
            boolean bFound = false;
            // Any existing "anyone" permission with the reader or writer role already gives link
            // access, so the loop stops at the first one found.
            for (Permission permission : permissions.getItems()) {
                String type = permission.getType();
                String role = permission.getRole();
                DebugLog.elog("permission Id: " + permission.getId() + ", type:" + type + ", role:" + role);

                if ( type.equals("anyone") && (role.equals("reader") || role.equals("writer")) ){
                    bFound = true;
                    break;
                }
            }

            // A folder shared only with its owner gets one new link-only reader permission for
            // anyone; a second run finds that permission and adds nothing.
            if ( !bFound ){
                // Make sure a person with the link can access the file.
                Permission newPermission = new Permission();
                newPermission.setType("anyone");

                newPermission.setRole("reader"); // 「ユーザーは共有リンクで閲覧できます」

                newPermission.setValue("");
                newPermission.setWithLink(true);
                mGdService.permissions().insert(folderId, newPermission).execute();
            }
        }
    }
}
