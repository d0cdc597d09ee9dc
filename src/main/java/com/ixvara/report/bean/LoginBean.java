package com.ixvara.report.bean;

/**
 * 
 * 
 * @ClassName: LoginBean
 * @Description: 登录bean
 * 
 */
public class LoginBean {

	 /**
	  * The fields are package-private with no accessors, so only code in this package can set them
	  * directly.
	  */
	 String channelId;
	 String mobile;
	 String password;

}
