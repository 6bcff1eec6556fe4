/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (map renderer): the image of a marker, which
 * nothing draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
