/*
 * Serializable type with no fields of its own beyond the version id.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;

/**
 * 系统推荐地点
 */
public class SuggestedVenue implements Serializable {
    private static final long serialVersionUID = 1L;

}
