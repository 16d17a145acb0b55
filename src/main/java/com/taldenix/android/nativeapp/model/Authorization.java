/*
 * Pairs an account and a password that the constructor fixes, and the class offers getters for
 * them but no setters.
 */
package com.taldenix.android.nativeapp.model;

/**
 * 登录帐号与密码，随每次接口请求发送
 */
public class Authorization {

	private String account;
	private String password;

	public Authorization(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}
}
