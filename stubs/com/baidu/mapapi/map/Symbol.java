// Stand-in for the Baidu map SDK (a map renderer): how a shape is stroked.
package com.baidu.mapapi.map;

public class Symbol {

    private Color lineColor;
    private int lineWidth;

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }

    public void setLineSymbol(Color color, int width) {
        lineColor = color;
        lineWidth = width;
    }
}
