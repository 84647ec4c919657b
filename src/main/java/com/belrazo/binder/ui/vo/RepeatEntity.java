/*
 * Describes how an event repeats: a frequency type, an interval between occurrences, an end type
 * with an optional end date, and a list of selected days as strings. The getters normalize missing
 * values, so an interval of 0 or less reads as 1 and a null day list reads as a new empty list.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepeatEntity {
    public static final String KEY = "RepeatEntity";

    /**
     * Frequency codes and end codes use separate ranges, 0 to 3 and then 4 and 5.
     */
    public static int FREQUENCY_TYPE_NEVER = 0;
    public static int FREQUENCY_TYPE_DAILY = 1;
    public static int FREQUENCY_TYPE_WEEKLY = 2;
    public static int FREQUENCY_TYPE_MONTHLY = 3;

    public static int END_TYPE_NEVER = 4;
    public static int END_TYPE_ON_DATE = 5;

    private int freqType;
    private int endType;
    private int interval; // The interval between the freqType
    private Date endDate;
    private List<String> selectDays;

    /**
     * Leaves freqType, endType and interval at 0; getInterval reports that interval as 1.
     */
    public RepeatEntity() {
        selectDays = new ArrayList<String>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        this.selectDays = new ArrayList<String>();
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getEndType() {
        return endType;
    }

    public int getFreqType() {
        return freqType;
    }

    public int getInterval() {
        if (interval <= 0) {
            return 1;
        }
        return interval;
    }

    public List<String> getSelectDays() {
        if (selectDays == null) {
            selectDays = new ArrayList<String>();
        }
        return selectDays;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    /**
     * Resets interval to 1 and empties the day list in place, so any other holder of the same list
     * also sees it emptied. Frequency, end type and end date are kept.
     */
    public void clear() {
        interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }

}
