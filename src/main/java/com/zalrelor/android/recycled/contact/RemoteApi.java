/*
 * Entry point for recycle-bin operations on one SyncSource. The public query methods differ only
 * in the strategy code and condition they pass to query. query posts a JSON body to a URL built
 * with scene 402 and parses the reply into DataItem rows. The recovery methods likewise choose a
 * strategy and hand off to RecoverCmd with a fresh transport and a synthetic init bean. The
 * transport is kept in a field so cancel can stop whichever request was started last.
 */
package com.zalrelor.android.recycled.contact;

import android.content.Context;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.bean.Header;
import com.zalrelor.android.sync.bean.InitResposeBean;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class RemoteApi {

    private static final String TAG = "RemoteApi";
    private Context context;
    /**
     * Replaced on every query or recovery; cancel acts only on the most recent one.
     */
    private HttpTransport httpTransport;

    public RemoteApi(Context context) {
        super();
        this.context = context;
    }

    public List<DataItem> queryByNormal(SyncSource source, String range)
            throws SyncException, JSONException {
        // Normal listing sends the constant normal as its condition instead of search text.
        return query(source, range, RecProtocal.TAG_020101, RecProtocal.TAG_NORMAL);
    }

    public List<DataItem> queryByTel(SyncSource source, String range, String tel)
            throws SyncException, JSONException {
        return query(source, range, RecProtocal.TAG_020102, tel);
    }

    public List<DataItem> queryByName(SyncSource source, String range, String name)
            throws SyncException, JSONException {
        return query(source, range, RecProtocal.TAG_020103, name);
    }

    public List<DataItem> queryByNameOrTel(SyncSource source, String range, String condition)
            throws SyncException, JSONException {
        return query(source, range, RecProtocal.TAG_020104, condition);
    }

    public void recoveryByGuid(SyncSource source, String guids) throws JSONException,
            SyncException, IOException {
        // guid-based recovery sends an empty except.
        recovery(source, RecProtocal.TAG_020202, guids, "");
    }

    public void recoveryByTimeStamp(SyncSource source, String timeStamp, String except)
            throws JSONException, SyncException, IOException {
        recovery(source, RecProtocal.TAG_020203, timeStamp, except);
    }

    public void recoveryAll(SyncSource source) throws JSONException, SyncException, IOException {
        // The condition is the literal all, with an empty except.
        recovery(source, RecProtocal.TAG_020201, "all", "");
    }

    /**
     * Does nothing before the first request.
     */
    public void cancel() {
        if (httpTransport != null) {
            httpTransport.cancel();
        }
    }

    private List<DataItem> query(SyncSource source, String range, String strategy,
            String condition) throws SyncException, JSONException {
        QueryReqBean qrb = new QueryReqBean();

        Formatter format = new Formatter();
        qrb.setRange(range);
        qrb.setStrategy(strategy);
        qrb.setCondition(condition);
        qrb.setPrivateMode(YLClassProxyUtil.SystemManager_isPrivateMode(context) ? "1" : "0");
        String msg = format.formatQueryReqMsg(qrb);
        String url = format.formatUrl("402", source);

        httpTransport = new HttpTransport(context, RemoteApi.class);
        String ret = "";
        try {
            // Any exception from the post, checked or not, is logged and rethrown as SyncException
            // 9. The transport is cancelled in finally whether the post succeeds or fails.
            ret = httpTransport.post(msg, url, CDataDefine.getInstance().getHostValueFromKey(
                    "sync", CDataDefine.getInstance().getSynchostTypeIndex(),
                    "sync.vendor.example"), "sync");
        } catch (Exception e) {
            Log.error(TAG, "query: msg is: " + msg + " error message is: "
                    + e.getMessage(), e);
            throw new SyncException(9, e.getMessage());
        } finally {
            httpTransport.cancel();
        }

        QueryResBean qresb = new QueryResBean();
        // JSON errors in the reply propagate as JSONException; a reply with no data rows makes
        // this return null, since the bean is new.
        qresb.parse(ret);

        return qresb.getDataItem();
    }

    private void recovery(SyncSource source, String strategy, String condition, String except)
            throws JSONException, SyncException, IOException {

        httpTransport = new HttpTransport(context, RemoteApi.class);

        // RecoverCmd.prepareData copies clientCount 0 and datacount 100 into the report as the
        // add-to-server and receiver numbers.
        InitResposeBean initResposeBean = new InitResposeBean();
        initResposeBean.clientCount = 0;
        initResposeBean.datacount = 100;
        // RecoverCmd overwrites the header's scene 402 with 502 and then 503.
        initResposeBean.header = getHeader(source);

        RecoverCmd rc = new RecoverCmd(httpTransport, initResposeBean);
        rc.exe(source, strategy, condition, except);
    }

    private Header getHeader(SyncSource source) {
        Header header = new Header();
        UserInfoPreferences userInfo = new UserInfoPreferences(source.getConfig().getContext(),
                "userinfo");
        // Same userinfo keys that formatUrl reads; missing keys give empty ids.
        header.uid = userInfo.getString("serverId", "");
        header.sid = userInfo.getString("sessionId", "");
        header.appv = new ApkInfoImpl(source.getConfig().getContext()).getAppVersion();
        header.devid = "fac-" + new DeviceInfoImpl(source.getConfig().getContext()).getDeviceId();
        // biz and src both take the source name, and prov is 1 in this header.
        header.biz = source.getName();
        header.src = source.getName();
        header.scene = "402";
        header.t = System.currentTimeMillis();
        header.prov = "1";
        return header;
    }
}
