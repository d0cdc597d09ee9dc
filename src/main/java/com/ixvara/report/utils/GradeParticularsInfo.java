package com.ixvara.report.utils;

import com.ixvara.report.bean.GradeXiangQingInfo;

public class GradeParticularsInfo {
    private static GradeXiangQingInfo gradeXiangQingInfo;

    public static GradeXiangQingInfo processData(String jsonString){
        gradeXiangQingInfo= GsonUtil.json2Bean(jsonString, GradeXiangQingInfo.class);
        return gradeXiangQingInfo;
    }

}
