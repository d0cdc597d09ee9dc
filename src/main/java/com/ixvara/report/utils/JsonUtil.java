/*
 * Parses JSON into an AppBean and caches it in a static field.
 */
package com.ixvara.report.utils;

import com.ixvara.report.bean.AppBean;

public class JsonUtil {
    public static AppBean appBean;

    public static AppBean processData(String jsonString){
        try {
            appBean= GsonUtil.json2Bean(jsonString, AppBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appBean;
    }

}
