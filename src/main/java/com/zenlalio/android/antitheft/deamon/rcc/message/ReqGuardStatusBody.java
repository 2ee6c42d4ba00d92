package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Body reporting the guard mode setting, sent as the GuardSetting element.
 */
public class ReqGuardStatusBody extends BasicBody {

    private String mGuardStatus;

    public ReqGuardStatusBody(String commandId, String status) {
        super(commandId, status);
    }

    /**
     * The field starts null, so GuardSetting is left out until this is called.
     */
    public void setGuardModeStatus(String guardStatus) {
        mGuardStatus = guardStatus;
    }

    public String getGuardModeStatus() {
        return mGuardStatus;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Body>").append("\r\n");

        String mCommandId = getCommandId();
        if (mCommandId != null) {
            if (mCommandId.equals("")) {
                sb.append("<CommandId/>").append("\r\n");
            } else {
                sb.append("<CommandId>").append(mCommandId).append("</CommandId>").append("\r\n");
            }
        }

        String status = getStatus();
        if (status != null) {
            if (status.equals("")) {
                sb.append("<Status/>").append("\r\n");
            } else {
                sb.append("<Status>").append(status).append("</Status>").append("\r\n");
            }
        }

        // A null guard status leaves GuardSetting out and an empty one gives <GuardSetting/>.
        // Values are not escaped, so they must not contain < or &.
        if (mGuardStatus != null) {
            if (mGuardStatus.equals("")) {
                sb.append("<GuardSetting/>").append("\r\n");
            } else {
                sb.append("<GuardSetting>").append(mGuardStatus).append("</GuardSetting>").append("\r\n");
            }
        }

        sb.append("</Body>").append("\r\n");
        return sb.toString();
    }
}
