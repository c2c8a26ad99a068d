package com.garrotor.advert.config;

/**
 * What a configuration fetch asks for, and where.
 */
public class ConfigRequest {
    public String partnerKeyword;
    public String configUrl;
}
