package com.taldenix.android.nativeapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of TaldenixToday items, with the total and current values as set by the caller.
 */
public class TaldenixTodayShow implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private int total;
    private List<TaldenixToday> data;
    private int current;
    
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public List<TaldenixToday> getData() {
        return data;
    }
    public void setData(List<TaldenixToday> data) {
        this.data = data;
    }
    public void setCurrent(int current) {
        this.current = current;
    }
    public int getCurrent() {
        return current;
    }
    

}
