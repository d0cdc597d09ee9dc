/*
 * Turns a JSON string into a GradeXiangQingInfo through GsonUtil, with no error handling.
 */
package com.ixvara.report.utils;

import com.ixvara.report.bean.GradeXiangQingInfo;

public class GradeParticularsInfo {
    public static GradeXiangQingInfo processData(String jsonString){
        return GsonUtil.json2Bean(jsonString, GradeXiangQingInfo.class);
    }

}
