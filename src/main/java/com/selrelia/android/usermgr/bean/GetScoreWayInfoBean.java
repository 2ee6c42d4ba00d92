/*
 * Builds and parses the message text for a score-way query. For type 0, getMessage writes a header
 * plus the BusinessID and Type fields. For type 1 it writes RtnCode plus one <st> block per
 * ScoreTacticBean in mScoreTactic. The whole result is wrapped in Message and Body tags and then
 * encoded. parse feeds incoming text through a GetScoreWayInfoHandler via getParseResult and casts
 * the outcome to this bean.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetScoreWayInfoHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;
import java.util.ArrayList;

public class GetScoreWayInfoBean extends Message implements MessageEx, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Written under the tag Type, after BusinessID, only when building a type 0 message.
     */
    public String mType = null;
    public String mBusinessID = null;
    /**
     * The constructor replaces the null start value with an empty list, so a freshly made bean
     * yields a type 1 body with no <st> blocks.
     */
    public ArrayList<ScoreTacticBean> mScoreTactic = null;

    public GetScoreWayInfoBean() {
        mScoreTactic = new ArrayList<ScoreTacticBean>();
    }

    @Override
    public String getMessage(int type) {
        String here = null;;
        Element httpE = new Element();
        try {
            String header = "";

            // The header is fetched only for type 0; for every other type the string stays empty
            // and is concatenated as nothing.
            if (type == 0) {
                header = getHeaderStr(type);
            }

            StringBuffer tacticBuffer = new StringBuffer();
            if (type == 0) {
                httpE.addField("BusinessID", mBusinessID);
                httpE.addField("Type", mType);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                // Each tactic gets a fresh Element whose six values use short tags: sn, cs, ls,
                // in, if and stn. Two tactics produce <st>…</st><st>…</st> after the RtnCode
                // field, in list order.
                for (ScoreTacticBean scoreTacticBean : mScoreTactic) {
                    Element e = new Element();
                    e.addField("sn", scoreTacticBean.mScoreName);
                    e.addField("cs", scoreTacticBean.mCurrentScore);
                    e.addField("ls", scoreTacticBean.mLimitScore);
                    e.addField("in", scoreTacticBean.mIsNew);
                    e.addField("if", scoreTacticBean.mIsFinish);
                    e.addField("stn", scoreTacticBean.mScoreTransName);
                    tacticBuffer.append("<st>" + e.writeToString() + "</st>");
                }
            }
            // The top-level fields come first and the collected <st> blocks follow, all inside one
            // Body.
            String msgBody = "<Body>\n" + httpE.writeToString() + tacticBuffer.toString() + "</Body>\n";
            here = "<Message>\n" + header + msgBody + "</Message>\n";

            // The single-argument form always picks enCodeGzip.
            return enCodeGzip(here);
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Same text as getMessage(int); enCodeType 0 routes it through enCode, while any other value,
     * such as 1 or -1, routes it through enCodeGzip.
     */
    public String getMessage(int type, int enCodeType) {
        String here = null;;
        Element httpE = new Element();
        try {
            String header = "";

            if (type == 0) {
                header = getHeaderStr(type);
            }

            StringBuffer tacticBuffer = new StringBuffer();
            if (type == 0) {
                httpE.addField("BusinessID", mBusinessID);
                httpE.addField("Type", mType);
            } else if (type == 1) {
                httpE.addField("RtnCode", mRtnCode);
                for (ScoreTacticBean scoreTacticBean : mScoreTactic) {
                    Element e = new Element();
                    e.addField("sn", scoreTacticBean.mScoreName);
                    e.addField("cs", scoreTacticBean.mCurrentScore);
                    e.addField("ls", scoreTacticBean.mLimitScore);
                    e.addField("in", scoreTacticBean.mIsNew);
                    e.addField("if", scoreTacticBean.mIsFinish);
                    e.addField("stn", scoreTacticBean.mScoreTransName);
                    tacticBuffer.append("<st>" + e.writeToString() + "</st>");
                }
            }
            String msgBody = "<Body>\n" + httpE.writeToString() + tacticBuffer.toString() + "</Body>\n";
            here = "<Message>\n" + header + msgBody + "</Message>\n";

            if(enCodeType == 0 ){
            	return enCode(here);
            }else{
            	return enCodeGzip(here);
            }
        } catch (UserMgrException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GetScoreWayInfoBean parse(String msgStr) {
        // The cast assumes that GetScoreWayInfoHandler makes getParseResult return a
        // GetScoreWayInfoBean.
        return (GetScoreWayInfoBean) getParseResult(msgStr, new GetScoreWayInfoHandler());
    }
    
    @Override
    public GetScoreWayInfoBean parse(String msgStr,int decondeType) {
        // decondeType is passed to getParseResult unchanged, selecting how the incoming text is
        // decoded there.
        return (GetScoreWayInfoBean) getParseResult(msgStr,decondeType, new GetScoreWayInfoHandler());
    }
}
