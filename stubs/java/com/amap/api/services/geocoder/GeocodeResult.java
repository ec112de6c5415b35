/*
 * Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder), which no registry here
 * serves: the answer to a forward geocoding request, which the app never makes.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
