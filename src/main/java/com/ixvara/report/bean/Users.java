package com.ixvara.report.bean;

/**
 * 
 * @ClassName: Users
 * @Description: 用户信息
 * 
 */
public class Users {
	
	public int id;
	public String name;  //昵称
	public String password; //密码
	/**
	 * No meaning is stated here for any value other than 0.
	 */
	public int   is_default_user;  //0-默认使用用户
}
