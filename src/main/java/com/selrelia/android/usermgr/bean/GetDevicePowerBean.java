/*
 * Builds and parses the device-power message of the user-management protocol. The message is XML
 * made of <Message>, an optional header and a <Body>. With encode 0 the body carries the request
 * fields UserID, LastID and DeviceId after the header from getHeaderStr. With encode 1 it carries
 * RtnCode, then one Authorisation element per entry of mAuthorisations, then one Business element
 * per entry of mBusinesses with nested Function elements. Both getMessage forms print the full XML
 * to standard error before encoding it, and both return null when building the body throws
 * UserMgrException. The parse methods hand the text to the inherited getParseResult with a fresh
 * GetDevicePowerHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetDevicePowerHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDevicePowerBean extends Message implements MessageEx, Serializable {

    private static final long serialVersionUID = 1L;

    public String mUserId;

    public String mLastId;

    public String mDeviceId;

    /**
     * Starts empty rather than null so the encode 1 loop can iterate it; each entry becomes one
     * Authorisation element, in list order.
     */
    public ArrayList<Authorisation> mAuthorisations = new ArrayList<Authorisation>();

    /**
     * Starts empty; each entry becomes one Business element, and each Function in its mFunctions
     * list becomes a nested Function element.
     */
    public ArrayList<Business> mBusinesses = new ArrayList<Business>();

    @Override
    public String getMessage(int encode) {

        Element e = new Element();

        String headStr = "";

        if (encode == 0) {
            // Only the request form gets a header; the response form starts straight with <Body>.
            headStr = super.getHeaderStr(encode);
        }

        String bodyStr;
        try {
            StringBuffer element = new StringBuffer();

            if (encode == 0) {

                e.addField("UserID", mUserId);

                e.addField("LastID", mLastId);

                e.addField("DeviceId", mDeviceId);

                element.append(e.writeToString());

            } else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                // RtnCode is written into the buffer before the lists, so it comes first in the
                // body, and the later reassignment of e inside the Function loop cannot change it.
                element.append(e.writeToString());

                for (Authorisation a : mAuthorisations) {
                    // Each attribute value goes through StringUtils.replaceSpecialChar before
                    // being placed between double quotes. The five attributes are written in the
                    // order AuthNum, AuthName, AuthValue, ByAccount, AuthDescription, and the
                    // element is closed right after its start tag with no content.
                    element.append("<Authorisation AuthNum=\""
                            + StringUtils.replaceSpecialChar(a.mAuthNum) + "\" ");
                    element.append("AuthName=\""
                            + StringUtils.replaceSpecialChar(a.mAuthName) + "\" ");
                    element.append("AuthValue=\""
                            + StringUtils.replaceSpecialChar(a.mAuthValue) + "\" ");
                    element.append("ByAccount=\""
                            + StringUtils.replaceSpecialChar(a.mByAccount) + "\" ");
                    element.append("AuthDescription=\""
                            + StringUtils.replaceSpecialChar(a.mAuthDescription) + "\">");
                    element.append("</Authorisation>");

                }

                for (Business b : mBusinesses) {
                    element.append("<Business BusinessID=\""
                            + StringUtils.replaceSpecialChar(b.mBusinessID) + "\" ");
                    element.append("BName=\""
                            + StringUtils.replaceSpecialChar(b.mName) + "\" ");
                    element.append("BIconUrl=\""
                            + StringUtils.replaceSpecialChar(b.mIconUrl) + "\" ");
                    // The start tag ends with "> after BDescription, so the Function elements
                    // appended next become children of this Business until </Business> is written.
                    element.append("BDescription=\""
                            + StringUtils.replaceSpecialChar(b.mDescription) + "\">");

                    for (Function f : b.mFunctions) {

                        // A new Element for each function means each Function element is written
                        // from only that function's FunctionID, FName and FDescription.
                        e = new Element();

                        e.addField("FunctionID", f.mFunctionID);

                        e.addField("FName", f.mName);

                        e.addField("FDescription", f.mDescription);

                        element.append("<Function>" + e.writeToString()
                                + "</Function>");
                    }
                    element.append("</Business>");
                }
            }
            bodyStr = "<Body>\n" + element.toString() + "</Body>\n";

        } catch (UserMgrException e1) {
            e1.printStackTrace();
            return null;
        }
        // On every successful call the complete XML, before encoding, is printed to standard
        // error.
        System.err.println("<Message>\n" + headStr + bodyStr + "</Message>\n");
        return enCodeGzip("<Message>\n" + headStr + bodyStr + "</Message>\n");
    }

    @Override
    public GetDevicePowerBean parse(String parseString) {
        // Delegates to getParseResult with a new GetDevicePowerHandler and casts the result to
        // this type.
        return ((GetDevicePowerBean) super.getParseResult(parseString,
                new GetDevicePowerHandler()));
    }

    @Override
    public GetDevicePowerBean parse(String parseString, int encode) {
        // Same as the one-argument parse, except that encode is passed on to getParseResult.
        return ((GetDevicePowerBean) super.getParseResult(parseString, encode,
                new GetDevicePowerHandler()));
    }

    /**
     * Builds the same XML as getMessage(int) and differs only in the last step. An isCompression
     * of 0 sends the XML through enCode, and any other value, such as 1, sends it through
     * enCodeGzip.
     */
    public String getMessage(int encode, int isCompression) {

        Element e = new Element();

        String headStr = "";

        if (encode == 0) {
            headStr = super.getHeaderStr(encode);
        }

        String bodyStr;
        try {
            StringBuffer element = new StringBuffer();

            if (encode == 0) {

                e.addField("UserID", mUserId);

                e.addField("LastID", mLastId);

                e.addField("DeviceId", mDeviceId);

                element.append(e.writeToString());

            } else if (encode == 1) {
                e.addField("RtnCode", mRtnCode);
                element.append(e.writeToString());

                for (Authorisation a : mAuthorisations) {
                    element.append("<Authorisation AuthNum=\""
                            + StringUtils.replaceSpecialChar(a.mAuthNum) + "\" ");
                    element.append("AuthName=\""
                            + StringUtils.replaceSpecialChar(a.mAuthName) + "\" ");
                    element.append("AuthValue=\""
                            + StringUtils.replaceSpecialChar(a.mAuthValue) + "\" ");
                    element.append("ByAccount=\""
                            + StringUtils.replaceSpecialChar(a.mByAccount) + "\" ");
                    element.append("AuthDescription=\""
                            + StringUtils.replaceSpecialChar(a.mAuthDescription) + "\">");
                    element.append("</Authorisation>");

                }

                for (Business b : mBusinesses) {
                    element.append("<Business BusinessID=\""
                            + StringUtils.replaceSpecialChar(b.mBusinessID) + "\" ");
                    element.append("BName=\""
                            + StringUtils.replaceSpecialChar(b.mName) + "\" ");
                    element.append("BIconUrl=\""
                            + StringUtils.replaceSpecialChar(b.mIconUrl) + "\" ");
                    element.append("BDescription=\""
                            + StringUtils.replaceSpecialChar(b.mDescription) + "\">");

                    for (Function f : b.mFunctions) {

                        e = new Element();

                        e.addField("FunctionID", f.mFunctionID);

                        e.addField("FName", f.mName);

                        e.addField("FDescription", f.mDescription);

                        element.append("<Function>" + e.writeToString()
                                + "</Function>");
                    }
                    element.append("</Business>");
                }
            }
            bodyStr = "<Body>\n" + element.toString() + "</Body>\n";

        } catch (UserMgrException e1) {
            // As in getMessage(int), a UserMgrException yields null, so callers must check for
            // null before using the result.
            e1.printStackTrace();
            return null;
        }
        System.err.println("<Message>\n" + headStr + bodyStr + "</Message>\n");
        return isCompression == 0 ? enCode("<Message>\n"
                + headStr + bodyStr + "</Message>\n") : enCodeGzip("<Message>\n"
                + headStr + bodyStr + "</Message>\n");
    }
}
