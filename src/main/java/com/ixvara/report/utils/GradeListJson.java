/*
 * Parses JSON into a GradeAnalyzeInfo and keeps the result in a static field.
 */
package com.ixvara.report.utils;

import com.ixvara.report.bean.GradeAnalyzeInfo;

public class GradeListJson {
    public static GradeAnalyzeInfo gradeAnalyzeInfo;

    public static GradeAnalyzeInfo processData(String jsonString){
        try {
            gradeAnalyzeInfo= GsonUtil.json2Bean(jsonString, GradeAnalyzeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gradeAnalyzeInfo;
    }

}
