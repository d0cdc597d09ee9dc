package com.ixvara.report.bean;

/**
 * @ClassName: TryUser
 * @Description: 试用用户信息
 */
public class TryUser {

	/**
	 * Field names use snake_case, unlike the camelCase beans in this package.
	 */
	public int id;
	public String login_name;
	public String password;
	public int count; // 查询错题次数
	public int is_try_user; // 是否是试用用户

}
