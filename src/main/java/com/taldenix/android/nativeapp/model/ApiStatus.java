/*
 * Holds the numeric status and version of a response, and its fixed serialVersionUID replaces the
 * one Java would otherwise compute from the class shape.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 接口返回头中的状态与版本
 */
public class ApiStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private int api_status;
	private int api_version;

	public void setApi_status(int api_status) {
		this.api_status = api_status;
	}

	public void setApi_version(int api_version) {
		this.api_version = api_version;
	}
}
