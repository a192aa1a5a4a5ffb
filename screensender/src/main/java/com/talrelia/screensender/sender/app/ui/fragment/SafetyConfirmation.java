/*
 * Loads a native library at class initialization and exposes its check method.
 */
package com.talrelia.screensender.sender.app.ui.fragment;

/**
 * 安全校验类
 */
public class SafetyConfirmation {

    //安全校验接口
    static {
        System.loadLibrary("Leo_SafetyConfirmation");
    }
    public static native int check(String AppId,String packageName);//校验接口
}
