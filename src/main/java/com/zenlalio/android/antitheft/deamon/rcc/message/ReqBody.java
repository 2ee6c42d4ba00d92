package com.zenlalio.android.antitheft.deamon.rcc.message;

public class ReqBody extends BasicBody {

    /**
     * Defaults to empty, so DataId is written as an empty element unless set, and left out only
     * when set to null.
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
     * Null fields are left out and empty ones become self-closing elements. Values go in
     * unescaped, so they must not contain markup characters such as < or &.
     */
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

        if (mDataId != null) {
            if (mDataId.equals("")) {
                sb.append("<DataId/>").append("\r\n");
            } else {
                sb.append("<DataId>").append(mDataId).append("</DataId>").append("\r\n");
            }
        }

        sb.append("</Body>").append("\r\n");
        return sb.toString();
    }
}
