/*
 * Turns the JSON text of net-disk server replies into bean objects. An instance is built around
 * one reply string, and the caller then invokes the parse method that matches the request which
 * produced it. Each method reads errno, errmsg and reqid from the top level, and any payload under
 * data is read only when errno is 0. A JSONException is logged and rethrown, and a null string
 * yields a freshly constructed bean with nothing filled in. The listing parsers turn each array
 * element into a CommonFileInfoBean, and the directory listings also derive a name, a parent path
 * and a type code from the entry's path through two private helpers.
 */
package com.zalrelor.android.netdisk.protocal;

import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.NetDiskCommonJsonBean;
import com.zalrelor.android.netdisk.bean.NetDiskDataListbean;
import com.zalrelor.android.netdisk.bean.NetDiskDiffFileBean;
import com.zalrelor.android.netdisk.bean.NetDiskUserInfobean;
import com.zalrelor.android.netdisk.bean.NetDiskUserSpaceBean;
import com.zalrelor.android.netdisk.utils.FileType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one reply string and offers one parser per server call; no other state is kept, so calling
 * several parsers on the same instance just parses the same text again.
 */
public class PaseServerRespose {
    private static final String TAG_LOG = "PaseServerRespose";
    /**
     * Reply text set by the constructor; it may be null, which every parser checks before parsing.
     */
    private String mJson = "";

    /**
     * Stores the text unparsed, so malformed JSON is only detected when a parse method is called.
     */
    public PaseServerRespose(String json) {
        mJson = json;
    }

    /**
     * Reads the token reply: errno, errmsg and reqid are mandatory at the top level. On errno 0
     * the data object must carry stype and access_token, while expires_in, scope, qid,
     * refresh_token and app_path are copied only when present. A missing mandatory key throws
     * JSONException.
     */
    public NetDiskUserInfobean parseToken() throws Exception {

        NetDiskUserInfobean info = new NetDiskUserInfobean();
        if (mJson != null) {
            try {
                // The token response carries access and refresh tokens, so its body is not logged
                Log.info(TAG_LOG, " the pase json is [token response, length " + mJson.length() + "]");

                JSONObject jobj = new JSONObject(mJson);

                info.errno = jobj.getInt("errno");
                info.errmsg = jobj.getString("errmsg");
                info.reqid = jobj.getString("reqid");

                // A non-zero errno fills only the status fields and never touches data, so a
                // refusal reply that has no data object still parses.
                if (0 == info.errno) {
                    // data is read from a fresh parse of the whole text and replaces jobj, so the
                    // lookups that follow are relative to data, not to the top level.
                    jobj = new JSONObject(mJson).getJSONObject("data");

                    info.type = jobj.getString("stype");
                    if (jobj.has("expires_in")) {
                        info.expires_in = jobj.getLong("expires_in");
                    }
                    if (jobj.has("scope")) {
                        info.scope = jobj.getString("scope");
                    }
                    if (jobj.has("qid")) {
                        info.qid = jobj.getString("qid");
                    }
                    if (jobj.has("refresh_token")) {
                        info.refresh_token = jobj.getString("refresh_token");
                    }
                    if (jobj.has("app_path")) {
                        info.app_path = jobj.getString("app_path");
                    }
                    info.access_token = jobj.getString("access_token");
                } else {
                    Log.error(TAG_LOG, "parseToken is error [errmsg:" + info.errmsg + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "parseToken JSONException is: " + e);
                // Rethrowing after the log means the caller never receives a partly filled bean
                // from a malformed reply; other exception types pass straight through the declared
                // throws clause.
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "parseToken error, json is null");
        }

        // The same bean type is returned for success, server refusal and null input; only its
        // errno and payload fields tell these apart.
        return info;
    }

    /**
     * Reads the storage quota reply; on errno 0 both data.used and data.quota must be present as
     * numbers. Unlike the other parsers, a null string produces no log line, just the unfilled
     * bean.
     */
    public NetDiskUserSpaceBean parseUserSpace() throws Exception {

        NetDiskUserSpaceBean userSpaceBean = new NetDiskUserSpaceBean();
        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                userSpaceBean.errno = jobj.getInt("errno");
                userSpaceBean.errmsg = jobj.getString("errmsg");
                userSpaceBean.reqid = jobj.getString("reqid");

                if (0 == userSpaceBean.errno) {
                    jobj = new JSONObject(mJson).getJSONObject("data");

                    userSpaceBean.used = jobj.getLong("used");
                    userSpaceBean.quota = jobj.getLong("quota");
                } else {
                    Log.error(TAG_LOG, "parseUserSpace is error [errmsg:" + userSpaceBean.errmsg
                            + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "parseUserSpace JSONException is: " + e);
                throw e;
            }
        }

        return userSpaceBean;
    }

    /**
     * Returns the last path segment, ignoring one trailing slash: "/a/b/c.txt" gives "c.txt",
     * "/a/b/" gives "b", and "name" gives "name". Null or empty input gives "", and "/" alone also
     * gives "".
     */
    private String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            String tempPath = path;

            // Only one trailing slash is removed, so "/a/b//" trims to "/a/b/" and then yields an
            // empty name.
            if (tempPath.endsWith("/")) {
                tempPath = tempPath.substring(0, tempPath.length() - 1);
            }
            int point = tempPath.lastIndexOf("/");
            if (point != -1) {
                tempPath = tempPath.substring(point + 1, tempPath.length());
            }

            return tempPath;
        } else {
            return "";
        }
    }

    /**
     * Returns the parent folder path with a trailing slash: "/a/b/c.txt" gives "/a/b/", "/a/b/"
     * gives "/a/", and "c.txt", which has no slash, gives "/". Null or empty input also gives "/".
     */
    private String getParentFilePath(String path) {
        String parent = "/";
        if (!TextUtils.isEmpty(path)) {
            String tempPath = path;

            // For a directory path with a trailing slash, that slash is dropped first so the later
            // cut lands on the slash before the last segment: "/a/b/" becomes "/a/b", then "/a/".
            if (tempPath.endsWith("/")) {

                parent = tempPath.substring(0, tempPath.length() - 1);
            } else {
                // For a path without a trailing slash, everything up to and including the last
                // slash is kept, so "/a/b/c.txt" becomes "/a/b/". The later cut leaves this
                // unchanged because it already ends with a slash.
                int point = tempPath.lastIndexOf("/");
                if (-1 != point) {
                    parent = tempPath.substring(0, point + 1);
                }
            }

            // This second cut is what removes the last segment in the trailing-slash case. The
            // root path "/" arrives here as an empty string, finds no slash and is returned as "".
            int point = parent.lastIndexOf("/");
            if (-1 != point) {
                parent = parent.substring(0, point + 1);
            }

            return parent;
        } else {
            return parent;
        }
    }

    /**
     * Parses a folder listing. Besides errno, errmsg and reqid, the top level must carry token,
     * which is stored on the result. On errno 0 each element of data.list becomes a
     * CommonFileInfoBean appended in server order, with its name, parent path and type derived
     * from its path.
     */
    public NetDiskDataListbean parseFileList() throws Exception {

        NetDiskDataListbean listbean = new NetDiskDataListbean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                listbean.errno = jobj.getInt("errno");
                listbean.errmsg = jobj.getString("errmsg");
                listbean.reqid = jobj.getString("reqid");
                listbean.token = jobj.getString("token");
                if (0 == listbean.errno) {
                    // data is first read as text so that an empty data value stops parsing with an
                    // empty list; a missing data key throws JSONException.
                    String dataObj = new JSONObject(mJson).getString("data");
                    if (!TextUtils.isEmpty(dataObj)) {
                        JSONArray jobjArray = new JSONObject(mJson).getJSONObject("data")
                                .getJSONArray("list");
                        for (int ii = 0; ii < jobjArray.length(); ii++) {
                            JSONObject obj = jobjArray.getJSONObject(ii);

                            CommonFileInfoBean commonFileBean = new CommonFileInfoBean();
                            if (null != commonFileBean) {
                                // Stays "" when path is absent, so the helpers then give the name
                                // "" and the parent "/", and the type is looked up from an empty
                                // path.
                                String filePathString = "";
                                if (obj.has("path")) {
                                    filePathString = obj.getString("path");
                                    commonFileBean.setServerPath(filePathString);
                                }

                                // The same timestamp is stored as both client and server time, so
                                // a freshly listed entry has matching client and server values for
                                // ctime and mtime.
                                if (obj.has("ctime")) {
                                    commonFileBean.setClientCTime(obj.getLong("ctime"));
                                    commonFileBean.setServerCTime(obj.getLong("ctime"));
                                }

                                if (obj.has("mtime")) {
                                    commonFileBean.setClientMTime(obj.getLong("mtime"));
                                    commonFileBean.setServerMTime(obj.getLong("mtime"));
                                }

                                if (obj.has("size")) {
                                    commonFileBean.setFileSize(obj.getLong("size"));
                                }

                                // An entry without isdir keeps 0 here and is treated as a file, so
                                // it gets a type code from FileType rather than the directory
                                // code.
                                int isDir = 0;
                                if (obj.has("isdir")) {
                                    isDir = obj.getInt("isdir");
                                    commonFileBean.setIsDir(isDir);
                                }

                                if (obj.has("thumburl")) {
                                    String thumurl = obj.getString("thumburl");
                                    commonFileBean.setThumbUrl(thumurl);
                                }

                                commonFileBean.setFileName(getFileName(filePathString));
                                commonFileBean.setParentPath(getParentFilePath(filePathString));

                                // Only the exact value 1 marks a directory, which gets type code
                                // 0; any other isdir value sends the full path string through
                                // FileType.
                                if (1 == isDir) {
                                    commonFileBean.setFileType(0);
                                } else {
                                    commonFileBean.setFileType(FileType.getInstance().getMIMETypeInt(
                                            filePathString));
                                }

                                // Entries are appended in array order with no check for repeats,
                                // so a path that appears twice in the reply appears twice in the
                                // list.
                                listbean.list.add(commonFileBean);
                            }

                        }
                    }
                } else {
                    Log.error(TAG_LOG, "parseFileList is error [errmsg:" + listbean.errmsg + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "parseFileList JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "parseFileList error, json is null");
        }

        return listbean;
    }

    /**
     * Parses a listing filtered by type, mapping each entry the same way as parseFileList but
     * reading no token from the top level, so a reply without one is accepted here.
     */
    public NetDiskDataListbean paseGetFileByType() throws Exception {

        NetDiskDataListbean listbean = new NetDiskDataListbean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                listbean.errno = jobj.getInt("errno");
                listbean.errmsg = jobj.getString("errmsg");
                listbean.reqid = jobj.getString("reqid");

                // Payload handling mirrors parseFileList: an empty data value yields an empty
                // list, and otherwise data.list must exist.
                if (0 == listbean.errno) {
                    String dataObj = new JSONObject(mJson).getString("data");
                    if (!TextUtils.isEmpty(dataObj)) {
                        JSONArray jobjArray = new JSONObject(mJson).getJSONObject("data")
                                .getJSONArray("list");
                        for (int ii = 0; ii < jobjArray.length(); ii++) {
                            JSONObject obj = jobjArray.getJSONObject(ii);

                            CommonFileInfoBean commonFileBean = new CommonFileInfoBean();
                            if (null != commonFileBean) {
                                String filePathString = "";
                                if (obj.has("path")) {
                                    filePathString = obj.getString("path");
                                    commonFileBean.setServerPath(filePathString);
                                }

                                if (obj.has("ctime")) {
                                    commonFileBean.setClientCTime(obj.getLong("ctime"));
                                    commonFileBean.setServerCTime(obj.getLong("ctime"));
                                }

                                if (obj.has("mtime")) {
                                    commonFileBean.setClientMTime(obj.getLong("mtime"));
                                    commonFileBean.setServerMTime(obj.getLong("mtime"));
                                }

                                if (obj.has("size")) {
                                    commonFileBean.setFileSize(obj.getLong("size"));
                                }

                                int isDir = 0;
                                if (obj.has("isdir")) {
                                    isDir = obj.getInt("isdir");
                                    commonFileBean.setIsDir(isDir);
                                }

                                if (obj.has("thumburl")) {
                                    String thumurl = obj.getString("thumburl");
                                    commonFileBean.setThumbUrl(thumurl);
                                }

                                // Name and parent path come from the helpers above; with no path
                                // they fall back to "" and "/".
                                commonFileBean.setFileName(getFileName(filePathString));
                                commonFileBean.setParentPath(getParentFilePath(filePathString));

                                if (1 == isDir) {
                                    commonFileBean.setFileType(0);
                                } else {
                                    commonFileBean.setFileType(FileType.getInstance().getMIMETypeInt(
                                            filePathString));
                                }

                                listbean.list.add(commonFileBean);
                            }

                        }
                    }
                } else {
                    Log.error(TAG_LOG, "paseGetFileByType is error [errmsg:" + listbean.errmsg
                            + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseGetFileByType JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "paseGetFileByType error, json is null");
        }

        return listbean;
    }

    /**
     * Parses a create reply into a list that holds at most one entry, built from the data object
     * itself. There, path is mandatory and ctime, mtime, size and isdir are optional. Times go
     * only to the client fields, and no name, parent path or type is derived.
     */
    public NetDiskDataListbean paseCreateFile() throws Exception {
        NetDiskDataListbean listbean = new NetDiskDataListbean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                listbean.errno = jobj.getInt("errno");
                listbean.errmsg = jobj.getString("errmsg");
                listbean.reqid = jobj.getString("reqid");

                if (0 == listbean.errno) {
                    String dataString = new JSONObject(mJson).getString("data");

                    if (!TextUtils.isEmpty(dataString)) {
                        JSONObject dataObj = new JSONObject(mJson).getJSONObject("data");
                        CommonFileInfoBean commonFileBean = new CommonFileInfoBean();

                        if (null != commonFileBean) {
                            commonFileBean.setServerPath(dataObj.getString("path"));

                            if (dataObj.has("ctime")) {
                                commonFileBean.setClientCTime(dataObj.getLong("ctime"));
                            }

                            if (dataObj.has("mtime")) {
                                commonFileBean.setClientMTime(dataObj.getLong("mtime"));
                            }

                            if (dataObj.has("size")) {
                                commonFileBean.setFileSize(dataObj.getLong("size"));
                            }

                            if (dataObj.has("isdir")) {
                                // isdir is stored through setDir here, while the listing parsers
                                // call setIsDir.
                                commonFileBean.setDir(dataObj.getInt("isdir"));
                            }

                            // Reached only when data is non-empty, so an empty data value leaves
                            // the list without entries.
                            listbean.list.add(commonFileBean);
                        }
                    }
                } else {
                    Log.error(TAG_LOG, "paseCreateFile is error [errmsg:" + listbean.errmsg + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseCreateFile JSONException is: " + e);
                throw e;
            }
        } else {

            Log.error(TAG_LOG, "paseCreateFile error, json is null");
        }

        return listbean;
    }

    /**
     * Reads only the status fields of a delete reply and does not branch on errno, so a non-zero
     * errno is neither logged nor acted on here; the caller decides success from errno.
     */
    public NetDiskCommonJsonBean paseDeleteFile() throws Exception {
        NetDiskCommonJsonBean json = new NetDiskCommonJsonBean();

        if (null != mJson) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                json.errno = jobj.getInt("errno");
                json.errmsg = jobj.getString("errmsg");
                json.reqid = jobj.getString("reqid");

            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseDeleteFile JSONException is: " + e);
                throw e;
            }
        } else {

            Log.error(TAG_LOG, "paseDeleteFile error, json is null");
        }

        return json;
    }

    /**
     * Status-only parse for a move reply, the same as paseDeleteFile; any data in the reply is
     * ignored.
     */
    public NetDiskCommonJsonBean paseMoveFile() throws Exception {
        NetDiskCommonJsonBean json = new NetDiskCommonJsonBean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                json.errno = jobj.getInt("errno");
                json.errmsg = jobj.getString("errmsg");
                json.reqid = jobj.getString("reqid");

            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseMoveFile JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "paseMoveFile error, json is null");
        }

        return json;
    }

    /**
     * Status-only parse for a copy reply, returning errno, errmsg and reqid for the caller to
     * inspect.
     */
    public NetDiskCommonJsonBean paseCopyFile() throws Exception {
        NetDiskCommonJsonBean json = new NetDiskCommonJsonBean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                json.errno = jobj.getInt("errno");
                json.errmsg = jobj.getString("errmsg");
                json.reqid = jobj.getString("reqid");

            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseCopyFile JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "paseCopyFile error, json is null");
        }

        return json;
    }

    /**
     * Parses search results from data.list. Unlike the directory listings, path is mandatory in
     * each entry, times fill only the client fields, and no name, parent path or type is derived.
     */
    public NetDiskDataListbean paseSearchFile() throws Exception {
        NetDiskDataListbean listbean = new NetDiskDataListbean();

        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                listbean.errno = jobj.getInt("errno");
                listbean.errmsg = jobj.getString("errmsg");
                listbean.reqid = jobj.getString("reqid");

                if (0 == listbean.errno) {
                    String dataObj = new JSONObject(mJson).getString("data");
                    if (!TextUtils.isEmpty(dataObj)) {
                        JSONArray jobjArray = new JSONObject(mJson).getJSONObject("data")
                                .getJSONArray("list");
                        for (int ii = 0; ii < jobjArray.length(); ii++) {
                            JSONObject obj = jobjArray.getJSONObject(ii);

                            CommonFileInfoBean commonFileBean = new CommonFileInfoBean();

                            if (null != commonFileBean) {
                                // A result entry missing path throws JSONException, which aborts
                                // the whole parse instead of skipping that entry.
                                commonFileBean.setServerPath(obj.getString("path"));

                                if (obj.has("size")) {
                                    commonFileBean.setFileSize(obj.getLong("size"));
                                }

                                if (obj.has("ctime")) {
                                    commonFileBean.setClientCTime(obj.getLong("ctime"));
                                }

                                if (obj.has("mtime")) {
                                    commonFileBean.setClientMTime(obj.getLong("mtime"));
                                }

                                if (obj.has("isdir")) {
                                    commonFileBean.setIsDir(obj.getInt("isdir"));
                                }

                                listbean.list.add(commonFileBean);
                            }

                        }
                    }
                } else {
                    Log.error(TAG_LOG, "paseSearchFile is error [errmsg:" + listbean.errmsg + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseSearchFile JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "paseSearchFile error, json is null");
        }

        return listbean;
    }

    /**
     * Parses an incremental change list. The top-level has_more, reset and cursor values are
     * copied when present. On errno 0 each element of data.browser becomes an entry with a
     * mandatory path and optional fs_id, size, isdir, ctime and mtime.
     */
    public NetDiskDiffFileBean paseDiffFile() throws Exception {
        NetDiskDiffFileBean diffFileBean = new NetDiskDiffFileBean();
        if (mJson != null) {
            try {
                Log.info(TAG_LOG, " the pase json is [" + mJson + "]");

                JSONObject jobj = new JSONObject(mJson);

                diffFileBean.errno = jobj.getInt("errno");
                diffFileBean.errmsg = jobj.getString("errmsg");
                diffFileBean.reqid = jobj.getString("reqid");
                
                // These paging values are read before the errno check, so they are set on the
                // result even for a refusal reply; when a key is absent, the bean keeps its own
                // default.
                if(jobj.has("has_more")){
                    diffFileBean.hasMore = jobj.getBoolean("has_more");
                }
                
                if(jobj.has("reset")){
                    diffFileBean.reset = jobj.getBoolean("reset");
                }
                
                if(jobj.has("cursor")){
                    diffFileBean.cursor = jobj.getString("cursor");
                }

                if (0 == diffFileBean.errno) {

                    // There is no empty-data check here: on errno 0 both the data object and its
                    // browser array must exist, or JSONException is thrown.
                    JSONObject jsonObj = new JSONObject(mJson).getJSONObject("data");

                    JSONArray jobjArray = jsonObj.getJSONArray("browser");
                    for (int ii = 0; ii < jobjArray.length(); ii++) {
                        JSONObject obj = jobjArray.getJSONObject(ii);

                        CommonFileInfoBean fileInfoBean = new CommonFileInfoBean();

                        if (null != fileInfoBean) {

                            // Only this parser sets a file id on an entry; the other parsers leave
                            // it unset.
                            if(obj.has("fs_id")){
                                fileInfoBean.setFileId(obj.getLong("fs_id"));
                            }

                            fileInfoBean.setServerPath(obj.getString("path"));

                            if (obj.has("size")) {
                                fileInfoBean.setFileSize(obj.getLong("size"));
                            }

                            if (obj.has("isdir")) {
                                fileInfoBean.setIsDir(obj.getInt("isdir"));
                            }

                            if (obj.has("ctime")) {
                                fileInfoBean.setClientCTime(obj.getLong("ctime"));
                            }

                            if (obj.has("mtime")) {
                                fileInfoBean.setClientMTime(obj.getLong("mtime"));
                            }

                            // Entries are appended in array order, so the caller sees the changes
                            // in the order the server sent them.
                            diffFileBean.list.add(fileInfoBean);
                        }

                    }
                } else {
                    Log.error(TAG_LOG, "paseDiffFile is error [errmsg:" + diffFileBean.errmsg + "]");
                }
            } catch (JSONException e) {
                Log.error(TAG_LOG, "paseDiffFile JSONException is: " + e);
                throw e;
            }
        } else {
            Log.error(TAG_LOG, "paseDiffFile error, json is null");
        }

        // Returned even when errno is non-zero, carrying the paging values read earlier and no
        // added entries.
        return diffFileBean;
    }

}
