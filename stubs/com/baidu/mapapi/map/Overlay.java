// Stand-in for the Baidu map SDK (a map renderer): something drawn over the map.
package com.baidu.mapapi.map;

public class Overlay {
}
