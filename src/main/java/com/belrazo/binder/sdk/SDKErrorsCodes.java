/*
 * Holds the SDK's integer error codes, grouped by area: general, account, meet, chat and message.
 * A five-digit code refines a three-digit one by adding two digits, so 202 becomes 20201 and 501
 * becomes 50101 through 50105. Integer division by 100 gets back the general code, for example
 * 50105 / 100 = 501.
 */
package com.belrazo.binder.sdk;

public class SDKErrorsCodes {

    public static final int ErrorNetworkError = 101;

    /**
     * Negative values lie apart from every positive area code, so parameter and unknown-status
     * errors cannot match any of them.
     */
    public static final int ErrorParameter = -1000;
    public static final int ErrorUnknownStatusCode = -3000;

    // The error codes for account management.
    public static final int ErrorUserAccountSetupFailed = 105;
    public static final int ErrorUpdateUserProfileFailed = 130;
    public static final int ErrorUserAccountNotLogin = 110;
    public static final int ErrorUserAccountAlreadyExist = 104;
    public static final int ErrorAccountManagerInitializedFailed = 600;

    // The error codes for Meet.
    public static final int ErrorMeetAlreadyStarted = 200;
    public static final int ErrorMeetStartFailed = 201;
    public static final int ErrorMeetJoinFailed = 202;
    public static final int ErrorMeetNoMeetInProgress = 203;
    public static final int ErrorMeetGetMembersFailed = 700;

    /**
     * Refines ErrorMeetJoinFailed (202) for the case where the member limit is reached.
     */
    public static final int ErrorMeetJoinFailed_MemberNumberLimit = 20201;

    // The error codes for chat
    public static final int ErrorChatCreateFailed = 500;

    public static final int ErrorChatOpenFailed = 501;
    public static final int ErrorChatOpenFailed_BinderIDIsNull = 50101;
    public static final int ErrorChatOpenFailed_BinderNotExist = 50102;
    public static final int ErrorChatOpenFailed_UserOffline = 50103;
    public static final int ErrorChatOpenFailed_UserNotLogin = 50104;
    public static final int ErrorChatOpenFailed_BinderIsMeet = 50105;

    public static final int ErrorInviteMembersFailed = 502;
    public static final int ErrorInviteMembersFailed_MemberNumberLimit = 50201;

    public static final int ErrorInviteMeetAttendeesFailed = 503;
    public static final int ErrorInviteMeetAttendeesFailed_MemberNumberLimit = 50301;

    /**
     * 504 is the base code for the delete failures 50401 and 50402.
     */
    public static final int ErrorChatDeleteSuccess = 504;
    public static final int ErrorChatDeleteFailed = 50401;
    public static final int ErrorChatDeleteFailed_BinderIDIsNull = 50402;

    public static final int ErrorChatGetUIComponentFailed = 505;

    public static final int ErrorChatGetMembersFailed = 506;


    // The error codes for message.
    public static final int ErrorMessage = 800;
    /**
     * Both refine ErrorMessage (800): 80001 when no meet is in progress and 80002 for an empty
     * message.
     */
    public static final int ErrorMessageNoMeetInProgress = 80001;
    public static final int ErrorMessageEmptyMessage = 80002;


}
