/*
 * Describes the seven days, numbered 1 for Sunday through 7 for Saturday, each with a two-letter
 * code, a three-letter abbreviation and a weekday or weekend category. A static block indexes
 * number to code and code to abbreviation. The nested DayCategory turns a category into the
 * comma-separated codes of its days.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum  WeekDay {
    SUNDAY (1, "SU", "SUN", DayCategory.WEEKEND_DAY),
    MONDAY  (2, "MO", "MON", DayCategory.WEEK_DAY),
    TUESDAY (3, "TU", "TUE", DayCategory.WEEK_DAY),
    WEDNESDAY (4, "WE", "WED", DayCategory.WEEK_DAY),
    THURSDAY (5, "TH", "THU", DayCategory.WEEK_DAY),
    FRIDAY (6, "FR", "FRI", DayCategory.WEEK_DAY),
    SATURDAY (7, "SA", "SAT", DayCategory.WEEKEND_DAY);

    private static final Map<Integer, String> numberToCode = new HashMap<>();
    private static final Map<String, String> codeToAbbreviation = new HashMap<>();

    public enum DayCategory{
        WEEK_DAY, WEEKEND_DAY;

        /**
         * Walks the days in declaration order, Sunday first, appending each matching code and a
         * comma, then trims the trailing comma. WEEKEND_DAY gives "SU,SA" and WEEK_DAY gives
         * "MO,TU,WE,TH,FR". A null argument throws at the equals call.
         */
        public static String namesOf(DayCategory dayCategory){
            StringBuilder result = new StringBuilder();
            for(WeekDay day : EnumSet.allOf(WeekDay.class)) {
                if(dayCategory.equals(day.getDayCategory())){
                    result.append(day.getName());
                    result.append(",");
                }
            }

            String numsAsString = result.toString();
            if (numsAsString.endsWith(",")) {
                numsAsString = numsAsString.substring(0, numsAsString.length() - 1);
            }
            return numsAsString;
        }
    }

    static {
        // Runs after all constants are constructed, so each day's number, code and abbreviation
        // are already set when indexed.
        for(WeekDay day : EnumSet.allOf(WeekDay.class)) {
            numberToCode.put(day.number, day.code);
            codeToAbbreviation.put(day.code, day.abbreviation);
        }
    }


    private int number;
    private String code;
    private String abbreviation;
    private DayCategory dayCategory = DayCategory.WEEK_DAY;

    WeekDay(int number, String code, String abbreviation, DayCategory dayCategory){
        this.number = number;
        this.code = code;
        this.abbreviation = abbreviation;
        this.dayCategory = dayCategory;
    }
    public String getName(){
        return  this.code;
    }

    public DayCategory getDayCategory() {
        return dayCategory;
    }
}
