/*
 * Stand-in for the Tencent LBS search SDK's BaseObject (not served by any registry): the base of
 * the search results.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
