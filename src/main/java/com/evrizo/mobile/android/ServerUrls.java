/*
 * Builds REST endpoint URIs from the server address, user domain, user name and session ticket,
 * all read from preferences on each call. Most builders return null when domain, server or ticket
 * is empty. They append domain and then user name as path segments and add the ticket as t plus
 * jsonver=2. The exceptions are noted at each method: fewer guards, fewer segments, or no jsonver
 * parameter. Callers must handle a null result from the guarded builders.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
public class ServerUrls {

    /**
     * Query names shared by the builders: the ticket goes in t and the format version in jsonver.
     */
    private static String tokenParam = "t";
    private static String versionParam = "jsonver";

    /**
     * Empty string when unset, which the builders' TextUtils.isEmpty guards treat as missing.
     */
    public static String getTicket() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
    }
    /**
     * Not checked by the guards, so an empty user name still produces a URI.
     */
    public static String getUserName() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserName, "");
    }

    /**
     * Example: server S, domain D, user U and ticket K give S/api/buddy_list/D/U?t=K&jsonver=2.
     * Because the base path ends in a slash, the appended segments add no doubled slash.
     */
    public static Uri buddyListUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/buddy_list/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Unlike most builders here, this one has no guard and always returns a URI; empty preferences
     * leave empty parts, such as a path-only URI when no server is set.
     */
    public static Uri callRecordingUri() {
        return Uri.parse(getServerAddress() + "/api/call/recording/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Inserts a fixed current segment before domain and user:
     * S/api/calls/current/D/U?t=K&jsonver=2.
     */
    public static Uri currentCallsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/calls/")
                .buildUpon()
                .appendPath("current")
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Same base as currentCallsUri but without the current segment.
     */
    public static Uri callsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/calls/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape: guarded, with domain and user segments, the ticket and jsonver=2.
     */
    public static Uri collaborationUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/collaboration/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/communicationlog/.
     */
    public static Uri communicationLogUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/communicationlog/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/conference/.
     */
    public static Uri conferenceUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/conference/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Requires only domain and server, so it can be built before a ticket exists; an empty ticket
     * is then sent as t with an empty value.
     */
    public static Uri userConfigUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/config/user/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Appends only the domain, with no user-name segment.
     */
    public static Uri contactsInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/contacts/info/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }
    /**
     * Standard shape under /api/contacts/list/.
     */
    public static Uri contactsListUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/contacts/list/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }
    /**
     * Standard shape under /api/contacts/update/.
     */
    public static Uri contactsUpdateUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/contacts/update/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Appends no path segments; the domain is checked but sent nowhere, and only the ticket
     * identifies the caller.
     */
    public static Uri contactsV1InfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }

        return Uri.parse(getServerAddress() + "/api/contacts/v1/info/")
                .buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Reuses contactsV1InfoUri and appends the domain. buildUpon keeps the existing query, so the
     * result is S/api/contacts/v1/info/D?t=K&jsonver=2, or null whenever the base is null.
     */
    public static Uri contactsV1InfoForUserUri() {

        Uri uri = contactsV1InfoUri();
        if (uri == null) {
            return null;
        }

        return uri.buildUpon()
                .appendPath(getUserDomain())
                .build();
    }

    /**
     * No path segments; the domain is only checked, not included.
     */
    public static Uri eventUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }

        return Uri.parse(getServerAddress() + "/api/event/v1/")
                .buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Only the server address is required; an empty ticket is still sent as t with an empty value.
     */
    public static Uri mobileConfigUri() {
        if (TextUtils.isEmpty(getServerAddress())) {
            return null;
        }

        return Uri.parse(getServerAddress() + "/api/mobile/config/")
                .buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * The base has no trailing slash, and nothing is appended to the path.
     */
    public static Uri voipSettingsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }

        return Uri.parse(getServerAddress() + "/api/mobile/voip/settings")
                .buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/personal_contacts/user/.
     */
    public static Uri personalContactsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }

        return Uri.parse(getServerAddress() + "/api/personal_contacts/user/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/presence/shortcut/.
     */
    public static Uri presenceShortcutUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/presence/shortcut/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/user/acd-attendant-group/.
     */
    public static Uri acdAttendantGroupUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/user/acd-attendant-group/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Appends only the domain, with no user-name segment.
     */
    public static Uri distGroupUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/user/distgroup/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/user/info/.
     */
    public static Uri userInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/user/info/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * Standard shape under /api/user/line/.
     */
    public static Uri userLineUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/user/line/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(versionParam, "2")
                .build();
    }

    /**
     * The call id is concatenated into the path text before parsing, not added as an encoded
     * segment, and a null id becomes the text null. No jsonver is added: id 42 gives
     * S/api/call/recording/v1/42/D/U?t=K.
     */
    public static Uri callRecordingV1Uri(String callUniqueId) {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/call/recording/v1/" + callUniqueId + "/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .build();
    }

    /**
     * Same guard and segments as the standard shape, but only the ticket is added, with no
     * jsonver.
     */
    public static Uri callStateSseUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/call/state/v1/sse/")
                .buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .build();
    }

    /**
     * Read fresh on every call, so changes to the stored domain affect the next URI built.
     */
    public static String getUserDomain() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
    }

    /**
     * Used as the raw prefix of every base path, so it must not end with a slash or the path gets
     * a doubled one.
     */
    public static String getServerAddress() {
        return PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "");
    }
}
