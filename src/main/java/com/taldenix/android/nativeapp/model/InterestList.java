/*
 * Serializable holder for two lists of string arrays, category types and id-key pairs, stored by
 * reference with no checks on array lengths; either list is null until set.
 */
package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

public class InterestList implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private List<String[]> categoryTypes;
    private List<String[]> idKeyPairs;
    
    public void setCategoryTypes(List<String[]> categoryTypes) {
        this.categoryTypes = categoryTypes;
    }
    public List<String[]> getCategoryTypes() {
        return categoryTypes;
    }
    public void setIdKeyPairs(List<String[]> idKeyPairs) {
        this.idKeyPairs = idKeyPairs;
    }
    public List<String[]> getIdKeyPairs() {
        return idKeyPairs;
    }

    

}
