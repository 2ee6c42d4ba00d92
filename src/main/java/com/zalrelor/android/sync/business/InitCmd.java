/*
 * Sends the init request that opens a contact or share-contact sync and parses its reply into an
 * InitResponseBean. exe accepts only the source names contacts, cgroup, sharecontact and
 * sharecgroup. It builds request params, lets prepareData produce the URL and body, posts them
 * through sendData, and hands the reply together with the same params to ResponseParser.parseInit.
 * Three phases are timed and added to PIMSyncSource sources as prepareInit, sendInit and parseInit
 * costs. An unsupported name, a failed post or an empty reply yields null.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitParam;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.RequestParams;
import com.zalrelor.android.sync.protocol.RequestBuilder;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.source.pim.sharecontact.ShareContactSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.TimeCostBean;

import de.greenrobot.event.EventBus;

/***
 * 
 * 发起一个初始化请求
 * 
 * */
public class InitCmd extends AbsCmd {

    private static final String TAG = "InitCmd";

    /**
     * Passed to createInitParams alongside the source; stays null when the two-argument
     * constructor is used.
     */
    public String exSourceName = null;

    /** The strategy a user's forced resync chose (312, 322, 332), named in the init; null otherwise. */
    public String syncStrategy = null;

    public InitCmd (HttpTransport mHttpTransport, SyncConfig synConfig) {
        super(mHttpTransport, null, synConfig);
    }

    public InitCmd (HttpTransport mHttpTransport, SyncConfig synConfig, String exSourceName) {
        super(mHttpTransport, null, synConfig);
        this.exSourceName = exSourceName;
    }

    @Override
    public InitResponseBean exe(SyncSource source) {
        Log.info(TAG, "InitCmd, exe: " + source.getName() + " exSourceName "
                + exSourceName);
        // Any other source name is logged and answered with null before any request is built or
        // the anchor is touched.
        if (source.getName().equals("contacts")
                || source.getName().equals("cgroup")
                || source.getName().equals("sharecontact")
                || source.getName().equals("sharecgroup")) {

            RequestBuilder abs = new RequestBuilder();
            RequestParams params = abs.createInitParams(source, exSourceName);
            // Must be assigned before exe runs, since it is copied here into the params that both
            // prepareData and parseInit receive.
            params.syncStrategy = syncStrategy;
            long beginTime = System.currentTimeMillis();

            // Index 0 is the URL and index 1 the body; prepareData also advances the config
            // anchor's next value as a side effect.
            String[] array = prepareData(source, params, abs);

            long prepDataTime = System.currentTimeMillis();
            TimeCostBean prepareInitCost = new TimeCostBean("prepareInit", 1,
                    prepDataTime - beginTime);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(prepareInitCost);
            }

            // sendData swallows transport exceptions and returns null, so a network failure
            // surfaces only as the null check below.
            String resp = sendData(array[0], array[1]);
            long sendDataTime = System.currentTimeMillis();
            TimeCostBean sendInitCost = new TimeCostBean("sendInit", 1, sendDataTime - prepDataTime);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(sendInitCost);
            }

            // An empty string counts as failure as well; the sendInit cost has already been
            // recorded either way.
            if (resp == null || resp.equals("")) {
                Log.error(TAG, "sendData resp error which is " + resp);
                return null;
            }

            InitResponseBean mInitResposeBean = ResponseParser.getInstance(syncStatus)
                    .parseInit(resp, params);

            long parseTime = System.currentTimeMillis();
            TimeCostBean parseInitCost = new TimeCostBean("parseInit", 1, parseTime-sendDataTime);
            if (source instanceof PIMSyncSource) {
                ((PIMSyncSource)source).addCost(parseInitCost);
            }

            return mInitResposeBean;
        } else {
            Log.error(TAG, "error syncsource name is : " + source.getName());
            return null;
        }
    }

    private String[] prepareData(SyncSource source, RequestParams params, RequestBuilder abs) {
        Log.info(TAG, " Init exe: prepareData......");
        String serverUrl = "";
        String name = source.getName();
        if(name.equals("cgroup")){
            name = "contacts";
        }else if(name.equals("sharecgroup")){
            name = "sharecontact";
        }
        //拼首次不带group的url地址
        if("sharecontact".equals(name)){
            String addr = CDataDefine.getInstance().getShareSyncAddress(source.getConfig().getContext());
            serverUrl = "http://" + addr + "/" + name;
            serverUrl = abs.buildUrl(serverUrl, params);
        }else{
            String addr = CDataDefine.getInstance().getSyncAddress(source.getConfig().getContext());
            serverUrl = "http://" + addr + "/" + name;
            serverUrl = abs.buildUrl(serverUrl, params);
        }
        InitParam iParam = new InitParam();
        // The anchor's next value is set to the current milliseconds and sent as a decimal string
        // in the init body; S2CCmd later reads getNext() from the config anchor for its own body
        // and copies it into last on success.
        SyncMLAnchor am = (SyncMLAnchor)source.getConfig().getSyncAnchor();
        am.setNext(System.currentTimeMillis());
        iParam.anchor = am.getNext() + "";
        iParam.sessionId = "";
        String content = abs.buildInitBody(iParam, source);
        Log.info(TAG, " Init exe: prepareData: url: " + serverUrl + "  body: "
                + content);

        // Only these two source types post an event, each its own getSyncEvent() object after
        // setting m, n, x and q; any other source type posts nothing.
        if (source instanceof ContactSyncSource) {
            SyncResultEvent event = ((ContactSyncSource) source).getSyncEvent();
            event.m = 1;
            event.n = "contacts";
            event.x = "zalrelor_process_local_data";
            event.q = 10;
            EventBus.getDefault().post(event);
        } else if (source instanceof ShareContactSyncSource) {
            SyncResultEvent event = ((ShareContactSyncSource) source).getSyncEvent();
            event.m = 1;
            event.n = "sharecontact";
            event.x = "zalrelor_process_local_data";
            event.q = 10;
            EventBus.getDefault().post(event);
        }

        String[] vl = new String[] {
                serverUrl, content
        };
        return vl;
    }

    /**
     * Posts body to url with postLocal and returns the reply; any exception is logged and yields
     * null.
     */
    private String sendData(String url, String body) {
        Log.info(TAG, " Init exe: sendData...... url " + url + " body "
                + body);
        String resp = null;
        try {
            resp = mHttpTransport.postLocal(body, url);
        } catch (Exception e) {
            Log.error(TAG, " sendData:  url " + url + " body " + body
                    + " resp " + resp);
        }
        return resp;
    }
}
