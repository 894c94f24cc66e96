// Stand-in for the Baidu map SDK: an image for a map marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
