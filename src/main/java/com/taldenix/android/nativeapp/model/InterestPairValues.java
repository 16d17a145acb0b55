/*
 * Serializable holder for one list of string arrays, stored and returned by reference; array
 * length and order are not checked here.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class InterestPairValues implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private List<String[]> pairValue;

    public void setPairValue(List<String[]> pairValue) {
        this.pairValue = pairValue;
    }

    public List<String[]> getPairValue() {
        return pairValue;
    }

}
