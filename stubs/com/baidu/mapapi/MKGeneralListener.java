// Stand-in for the Baidu map SDK (a map renderer): engine state callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
