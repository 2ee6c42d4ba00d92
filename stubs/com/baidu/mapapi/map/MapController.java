// Stand-in for the Baidu map SDK (a map renderer): centre and zoom of a map view.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private GeoPoint center;
    private float zoom;
    private boolean clickEnabled;

    public void setCenter(GeoPoint point) {
        center = point;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void enableClick(boolean enable) {
        clickEnabled = enable;
    }

    public void setZoom(float level) {
        zoom = level;
    }

    public void setCenterToPixel(int x, int y) {
    }
}
