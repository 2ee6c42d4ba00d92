// Stand-in for the Baidu map SDK (a map renderer): a set of marked points; taps reach onTap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

    private final List<T> items = new ArrayList<T>();
    private final Drawable defaultMarker;
    private final MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItem(List<T> list) {
        items.addAll(list);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public ArrayList<T> getAllItem() {
        return new ArrayList<T>(items);
    }

    public T getItem(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
