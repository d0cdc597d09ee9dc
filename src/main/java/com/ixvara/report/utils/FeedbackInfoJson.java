package com.ixvara.report.utils;

import com.ixvara.report.bean.FeedbackBean;

public class FeedbackInfoJson {
    private static FeedbackBean feedbackInfo;

    public static FeedbackBean processData(String jsonString){
        feedbackInfo= GsonUtil.json2Bean(jsonString, FeedbackBean.class);

        return feedbackInfo;
    }
}
