package com.garrotor.advert.collector;

/**
 * Base of the SDK's background data collectors.
 */
public abstract class BaseCollector {
}
