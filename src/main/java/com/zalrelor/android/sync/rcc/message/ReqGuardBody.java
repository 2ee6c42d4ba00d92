/*
 * Request body with a guard setting, rendered as a <Body> fragment of CommandId, Status and
 * GuardSetting elements.
 */
package com.zalrelor.android.sync.rcc.message;

public class ReqGuardBody extends BasicBody {
    
    /**
     * Starts as "", so toString writes <GuardSetting/> until SetGuardSetting supplies a value;
     * setting it to null drops the element.
     */
    private String mGuardSetting = "";

    public ReqGuardBody(String commandId, String status) {
        super(commandId, status);
    }
    
    public void SetGuardSetting(String guardSetting) {
        mGuardSetting = guardSetting;
    }
    
    public String getGuardSetting() {
        return mGuardSetting;
    }
    
    /**
     * Follows the same rule as the other bodies: null omits an element and "" gives a self-closing
     * tag. Example: command id "7", status "" and setting "1" give <CommandId>7</CommandId>,
     * <Status/> and <GuardSetting>1</GuardSetting> inside <Body>.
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
        
        if(mGuardSetting != null) {
            if(mGuardSetting.equals("")) {
                buf.append("<GuardSetting/>\r\n");
            } else {
                buf.append("<GuardSetting>").append(mGuardSetting).append("</GuardSetting>\r\n");
            }
        }
        
        buf.append("</Body>\r\n");
        return buf.toString();
    }
}
