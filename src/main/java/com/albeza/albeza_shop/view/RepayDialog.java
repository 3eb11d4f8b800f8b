package com.albeza.albeza_shop.view;

/**
 * 自动还款对话框
 */
public class RepayDialog {
}
