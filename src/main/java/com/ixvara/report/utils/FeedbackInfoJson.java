/*
 * Turns a JSON string into a FeedbackBean through GsonUtil.
 */
package com.ixvara.report.utils;

import com.ixvara.report.bean.FeedbackBean;

public class FeedbackInfoJson {
    public static FeedbackBean processData(String jsonString){
        return GsonUtil.json2Bean(jsonString, FeedbackBean.class);
    }
}
