/*
 * Serializable wrapper around a list of FaceRect, stored and returned by reference and null until
 * set.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class FaceRectSet implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<FaceRect> faceRects;
	
	public void setFaceRects(List<FaceRect> faceRects) {
		this.faceRects = faceRects;
	}
	
	public List<FaceRect> getFaceRects() {
		return faceRects;
	}

}
