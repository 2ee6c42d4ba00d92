package com.zalrelor.uac.android.common.http;

/** The account SDK's HTTP transport: how a request's reply is handed back. */
public class HTTPTransporter {

    /** code 0 with the reply body, or an error code (3000 and up) with what came back. */
    public interface OnRequestListener {
        void onRequest(int code, byte[] data);
    }
}
