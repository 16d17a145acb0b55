/*
 * Holds an id, image string, message, name, an int type and a canuse flag, which stay null, 0 and
 * false until their setters run.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 彩蛋
 */
public class Surprise implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String img;
	private String message;
	private String name;
	/**
	 * type is an int code stored unchanged; this class gives its values no meaning.
	 */
	private int type;
	private boolean canuse;

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCanuse(boolean canuse) {
		this.canuse = canuse;
	}
}
