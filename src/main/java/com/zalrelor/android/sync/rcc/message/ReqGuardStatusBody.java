/*
 * Request body carrying a guard mode status, rendered as a <Body> fragment with CommandId, Status
 * and a trailing GuardSetting element.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqGuardStatusBody extends BasicBody {

    /**
     * Unlike the extra fields of the other bodies, this starts as null, so no GuardSetting element
     * appears until setGuardModeStatus is called.
     */
    private String mGuardStatus;
    
    public ReqGuardStatusBody(String commandId, String status) {
        super(commandId, status);
    }
    
    public void setGuardModeStatus(String status) {
        mGuardStatus = status;
    }
    
    public String getGuardModeStatus() {
        return mGuardStatus;
    }
    
    /**
     * The guard mode status is written under the GuardSetting element name. Example: command id
     * null, status "0" and guard status "1" give <Body>, <Status>0</Status>,
     * <GuardSetting>1</GuardSetting>, </Body>.
     */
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
        
        if(mGuardStatus != null) {
            if(mGuardStatus.equals("")) {
                buf.append("<GuardSetting/>\r\n");
            } else {
                buf.append("<GuardSetting>").append(mGuardStatus).append("</GuardSetting>\r\n");
            }
        }
        buf.append("</Body>\r\n");
        return buf.toString();
    }
}
