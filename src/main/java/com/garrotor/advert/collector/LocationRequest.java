package com.garrotor.advert.collector;

/**
 * Options of a collector run.
 */
public class LocationRequest {
}
