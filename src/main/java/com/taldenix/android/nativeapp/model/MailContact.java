/*
 * Pairs an integer ticketId with a list of UserSearch entries; the list reference is stored and
 * returned as given, so a change made through either side shows in both.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件收件人
 * 
 *
 */
public class MailContact implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ticketId;
	private List<UserSearch> users;

	/**
	 * 邮票ID
	 * @return
	 */
	public int getTicketId() {
		return ticketId;
	}
	/**
	 * 邮票ID
	 * @param ticketId
	 */
	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}
	/**
	 * 用户
	 * @param users
	 */
	public void setUsers(List<UserSearch> users) {
		this.users = users;
	}
	/**
	 * 用户
	 * @return
	 */
	public List<UserSearch> getUsers() {
		return users;
	}
}
