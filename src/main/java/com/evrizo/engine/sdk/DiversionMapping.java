/*
 * Holds one editable pairing of an activity id with a phone number, the element type of the lists
 * that DiversionMappingService sets and returns.
 */
package com.evrizo.engine.sdk;

public class DiversionMapping {


    private String activityId;
    private String phoneNumber;

    /**
     * Stores both values as given, with no check for null or empty input.
     */
    public DiversionMapping(String activityId, String phoneNumber){

        this.activityId = activityId;
        this.phoneNumber = phoneNumber;
    }

    public String GetActivityId(){
        return this.activityId;
    }

    public String GetPhoneNumber(){
        return this.phoneNumber;
    }

    public void SetActivityId(String activityId){
        this.activityId = activityId;
    }

    public void SetPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

}
