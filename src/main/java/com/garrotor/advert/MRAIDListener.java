package com.garrotor.advert;

public interface MRAIDListener {
    void onStateChange(MRAIDState currentState);

    void onClose(MRAIDState previousState);
}
