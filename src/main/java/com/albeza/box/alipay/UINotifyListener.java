/*
 * Callback for device events: an event code plus its payload.
 */
package com.albeza.box.alipay;

/**
 * 支付工具通知
 */
public interface UINotifyListener {

    void onUINotify(int what, Object obj);
}
