/*
 * Three load states: in progress, succeeded, failed.
 */
package com.valtavo.hc.zhipin.view.widget;

public enum StatusEnum{
        Loading,
        LoadSuccess,
        LoadFailure;
    }
