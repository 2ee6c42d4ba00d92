/*
 * Request body with an extra data id, rendered as a <Body> fragment of CommandId, Status and
 * DataId elements in that order.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqBody extends BasicBody {

    /**
     * Starts as "", so a body built with the two-argument constructor still writes <DataId/>.
     */
    private String mDataId = "";
    
    public ReqBody(String commandId, String status) {
        super(commandId, status);
    }
    
    public ReqBody(String commandId, String status, String dataId) {
        super(commandId, status);
        mDataId = dataId;
    }
    
    public String getDataId() {
        return mDataId;
    }

    public void setDataId(String dataId) {
        mDataId = dataId;
    }
    
    /**
     * Each field follows one rule: null omits the element, "" writes a self-closing tag, and any
     * other value is wrapped. Example: command id "", status "0" and data id null give <Body>,
     * <CommandId/>, <Status>0</Status>, </Body>, each followed by \r\n.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<Body>\r\n");
        
        String commandId = getCommandId();
        if(commandId != null) {
            if(commandId.equals("")) {
                buf.append("<CommandId/>\r\n");
            } else {
                buf.append("<CommandId>").append(commandId).append("</CommandId>\r\n");
            }
        }
        
        String status = getStatus();
        if(status != null) {
            if(status.equals("")) {
                buf.append("<Status/>\r\n");
            } else {
                buf.append("<Status>").append(status).append("</Status>\r\n");
            }
        }
        
        if(mDataId != null) {
            if(mDataId.equals("")) {
                buf.append("<DataId/>\r\n");
            } else {
                buf.append("<DataId>").append(mDataId).append("</DataId>\r\n");
            }
        }
        
        buf.append("</Body>\r\n");
        return buf.toString();
    }

}
