/*
 * Holds the server URLs the app calls. Each is built from a base address chosen once, when the
 * class loads.
 */
package com.ixvara.report.utils;

public class URLUtil {
    /**
     * Uses the report.server system property as host and port when it is set, otherwise the fixed
     * default.
     */
    public static String httpString = "http://" + System.getProperty("report.server", "203.0.113.10:7990");
    /**
     * Static fields initialize from top to bottom, so httpString must stay above every field that
     * reads it, directly or through getURL. Moved lower, getURL would return null and the URLs
     * would start with "null".
     */
    public static String registerTryUser = httpString
            + "/report_card/v02/users/registerTryUser";//试用用户注册
    public static String tryUserlogin = httpString
            + "/report_card/v02/users/tryUserLogin";//试用用户登录

    //===========================购物车================================================================
    public static String GOODS_PAGING_LIST = getURL()
            + "/report_card/v03/commodity/"; // 商品的分页查找
    public static String STORE_HEAD = getURL()
            + "/report_card/v03/special/online"; // 网上购物车头条
    public static String Add_Shopping_Car = getURL()
            + "/report_card/v03/shoppingCar/"; // 添加商品
    public static String Shopping_Car_Find = getURL()
            + "/report_card/v03/shoppingCar/"; // 用户的购物车查询
    public static String delete_Goods_Car = getURL()
            + "/report_card/v03/shoppingCar/delete/"; // 删除购物车的商品
    public static String comment = getURL()
            + "/report_card/v03/commodityComment/"; // 查看商品的评论
    //===========================购物车 end================================================================


    //===========================订单================================================================
    public static String order_save = getURL()
    + "/report_card/v03/order/save"; // 订单创建（save）
    /**
     * Several constants here and below hold the same path and differ only by name.
     */
    public static String orderAll = getURL()
            + "/report_card/v03/order/"; // 用户的所有订单
    public static String orderWaitPay = getURL()
            + "/report_card/v03/order/"; // 等待付款的订单
    public static String delete_order = getURL()
            + "/report_card/v03/order/"; // 删除订单

    public static String confim_Pay = getURL()
            + "/report_card/v03/order/"; // 待收货订单（确认收货）



    //===========================发表评论================================================================
    public static String send_evaluate = getURL()
            + "/report_card/v03/commodityComment/save"; // 发表评论

    public static String userCenter = getURL() + "/report_card/v03/userCenter/userInfo/";//用户中心

    /**
     * Returns the current base. URL fields already built keep the base they saw at class load,
     * even if httpString is later reassigned, since all of them are plain mutable statics.
     */
    public static String getURL() {
        return httpString;
    }

    public static String orderDetail = getURL()
            + "/report_card/v03/order/detail/"; //订单详情

    public static String goods_detailString = getURL()
            + "/report_card/v03/commodity/"; //商品详情

    public static String all_evaluate = getURL()
            + "/report_card/v03/commodityComment/"; //所有调评论

    public static String wanningImgurl = getURL()
            + "/report_card/v03/notice/list"; //公告数据

}
