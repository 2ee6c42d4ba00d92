/*
 * Builds and parses the message that looks up a device name by device ID within a business. A
 * request (type 0) has a header and a body of DeviceID and BusinessID. A response (type 1) has
 * RtnCode and the name under the tag DeviceNAME. Both getMessage overloads build the same text and
 * differ only in encoding, and parse goes through GetDeNameByEsnHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.GetDeNameByEsnHandler;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;

import java.io.Serializable;

/**
 * 获取名称 消息实体
 * 
 */
public class GetDeNameByEsnBean extends Message implements MessageEx,Serializable {
  private static final long serialVersionUID = 1L;
  // ==========data to protocol
  public String mDeviceId;
  /**
   * Written as BusinessID in the request only.
   */
  public String mBusinessId;
  // ==========data from protocol
  public String mDeviceName;
  /**
   * Always gzip; any type other than 0 or 1 yields an empty Body with no header.
   */
  @Override
    public String getMessage(int type) {
      Element bodyElement = new Element();

      String headerStr = "";
      String messageStr = "";
      // type 0: request, 1: response
      if (type == 0) {
          headerStr = getHeaderStr(type);

      }
      String bodyStr;
      try {
          if (type == 0) {
              bodyElement.addField("DeviceID", mDeviceId);
              bodyElement.addField("BusinessID", mBusinessId);
          } else if (type == 1) {
              bodyElement.addField("RtnCode", mRtnCode);
              // The tag is spelled DeviceNAME with that exact capitalisation.
              bodyElement.addField("DeviceNAME", mDeviceName);
             
          }

          bodyStr = "<Body>\n" + bodyElement.writeToString() + "</Body>\n";

          // Built inside the try, so a UserMgrException returns null before any encoding.
          messageStr = "<Message>\n"
                                + headerStr + bodyStr + "</Message>\n";
      } catch (UserMgrException exception) {
          exception.printStackTrace();
          return null;
      }

      return enCodeGzip(messageStr);
  }

  

  /**
   * Same body as getMessage(int); encode 0 gives enCode, any other value enCodeGzip.
   */
  public String getMessage(int type, int encode) {
      Element bodyElement = new Element();

      String headerStr = "";
      String messageStr = "";
      if (type == 0) {
          headerStr = getHeaderStr(type);

      }
      String bodyStr;
      try {
          if (type == 0) {
              bodyElement.addField("DeviceID", mDeviceId);
              bodyElement.addField("BusinessID", mBusinessId);
          } else if (type == 1) {
              bodyElement.addField("RtnCode", mRtnCode);
              bodyElement.addField("DeviceNAME", mDeviceName);
             
          }

          bodyStr = "<Body>\n" + bodyElement.writeToString() + "</Body>\n";

          messageStr = "<Message>\n"
                                + headerStr + bodyStr + "</Message>\n";
      } catch (UserMgrException exception) {
          exception.printStackTrace();
          return null;
      }

      // encode 0: plain encoding, otherwise gzip
      return encode == 0 ? enCode(messageStr) : enCodeGzip(messageStr);
  }

  /**
   * A new handler is made per call, and the result of getParseResult is cast to this class.
   */
  @Override
  public GetDeNameByEsnBean parse(String message) {
      return (GetDeNameByEsnBean) getParseResult(message, new GetDeNameByEsnHandler());
  }
  
  /**
   * Passes encode through so decoding matches the encoding the sender used.
   */
  @Override
  public GetDeNameByEsnBean parse(String message, int encode) {
      return (GetDeNameByEsnBean) getParseResult(message, encode, new GetDeNameByEsnHandler());
  }

}
