package com.obrazo.sdk.workers;

public interface OnEventListener {
    void onEvent(String event);
}
