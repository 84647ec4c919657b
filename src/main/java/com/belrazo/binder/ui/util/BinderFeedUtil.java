/*
 * Turns a BinderFeed activity record into values the UI shows: actor and affected-user names, the
 * comment a feed carries, the file name or link URL behind it, a sub-state code for page-creation
 * feeds, reply counts, and a one-line sentence built from localized strings through
 * ApplicationDelegate.getString. Every method is static and keeps no state, so no call order is
 * needed. Each one branches on the feed's integer type code, and some also check the pinned
 * content type, then reads the feed's getters. getFullFeedContent is the hub: it reuses the name
 * helpers, getComment, getSubmittedFeedMsg and isWebUrlLFeed, and getLastFeedContent hands it the
 * last feed of a user binder.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the private constructor below keeps the class from being
 * instantiated.
 */
public class BinderFeedUtil {
    private BinderFeedUtil() {
    }

    /**
     * Returns a title only when the feed's own type or its pinned content type is 200 or 260 and
     * the first page has type 60. The title is the page name from BinderPageUtil, or the default
     * file name when that name is empty; every other case gives "". For example, a feed whose
     * pinned content type is 200, with a type-60 first page that has an empty name, gets
     * BinderPageUtil.getDefaultFileName(page).
     */
    private static String getFeedPageTitle(BinderFeed feed) {
        // Checking the pinned content type as well as the feed type lets a pinned feed resolve the
        // same way as a feed of the pinned type. getWebPageURLWithFeedObject repeats this exact
        // gate.
        if (feed.getType() == 200 || feed.getPinnedFeedContentType() == 200 || feed.getType() == 260 || feed.getPinnedFeedContentType() == 260) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                String title = BinderPageUtil.getPageName(page);
                if (TextUtils.isEmpty(title)) {
                    return BinderPageUtil.getDefaultFileName(page);
                } else {
                    return title;
                }
            }
        }

        return "";
    }


    /**
     * Null-safe wrapper that passes the actor to UserNameUtil.
     */
    public static String getActorFirstName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    /**
     * Passes the actor straight to UserNameUtil without a null check, so the caller must pass a
     * non-null feed. getFullFeedContent and getLastFeedActorFullName both rely on it.
     */
    public static String getActorFullName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /**
     * Chooses whose name leads a feed line according to the feed type; types without their own
     * case fall back to the actor's full name.
     */
    public static String getActorName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }

        String name = "";
        int feedType = feed.getType();
        switch (feedType) {
            // For 500, the joined names of all affected users are used when the actor or the
            // affected user is missing, or when both have the same user id; otherwise the actor's
            // full name is used. For example, actor id "a", affected user id "a" and affected
            // users Ann Lee and team Sales give "Ann Lee, Sales".
            case 500: {
                UserObject actor = feed.getActor();
                UserObject effectedUser = feed.getEffectedUser();
                if (actor == null || effectedUser == null || StringUtils.equals(actor.getUserId(), effectedUser.getUserId())) {
                    List<String> effectedUsersName = getEffectedUsersWithFullName(feed);
                    name = StringUtils.join(effectedUsersName, ", ");
                } else {
                    name = getActorFullName(feed);
                }
            }
            break;
            // For 501, the affected user comes first: an org or team gives its team name and a
            // person gives a full name. The actor's full name is used only when there is no
            // affected user.
            case 501: {
                BinderMember effectedUser = feed.getEffectedUser();
                name = effectedUser != null ? (effectedUser.isOrg() || effectedUser.isTeam() ? effectedUser.getTeamName() : UserNameUtil.getActorFullName(effectedUser)) : getActorFullName(feed);
            }
            break;
            // For member events 502 to 506, an actor that is an org or a team is shown by its team
            // name, and a person by full name.
            case 502:
            case 503:
            case 504:
            case 505:
            case 506: {
                BinderMember actor = feed.getActor();
                name = (actor != null && (actor.isOrg() || actor.isTeam())) ? actor.getTeamName() : getActorFullName(feed);
            }
            break;
            // For 610, the to-do name is used in double quotes instead of a person's name. A to-do
            // named Budget gives "Budget" with its quotes, and a missing to-do gives just the two
            // quote marks.
            case 610: {
                AbsTodo activity = feed.getTodo();
                if (activity != null) {
                    name = String.format("\"%s\"", activity.getName());
                } else {
                    name = "\"\"";
                }
            }
            break;
            default:
                name = getActorFullName(feed);
                break;
        }
        // getTeamName or a name helper may return null; TextUtils.isEmpty treats null as empty, so
        // this method never returns null.
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Maps each feed type to the getter that holds its comment: 102 binder comment, 260 page
     * comment, 605 to-do comment, and the listed 63x types flow comment. Any other type returns
     * null, so callers must handle null. getFullFeedContent uses this for its comment cases.
     */
    public static BinderComment getComment(BinderFeed feed) {
        BinderComment comment = null;
        int type = feed.getType();
        switch (type) {
            case 102:
                comment = feed.getBinderComment();
                break;
            case 260:
                comment = feed.getPageComment();
                break;
            case 605:
                comment = feed.getTodoComment();
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                comment = feed.getFlowComment();
                break;

        }
        return comment;
    }

    /**
     * Uses the affected user's name, or the actor's full name when there is none. Here only isOrg
     * selects the team name; a member for which only isTeam is true gets its full name from
     * UserNameUtil. Null or empty results become "".
     */
    public static String getEffectUserName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }

        String name = "";
        BinderMember effectedUser = feed.getEffectedUser();
        name = effectedUser != null ? (effectedUser.isOrg() ? effectedUser.getTeamName() : UserNameUtil.getActorFullName(effectedUser))
                : getActorFullName(feed);
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Builds a new list on each call and never returns null. Null entries and members whose name
     * is empty are skipped, so the list can be shorter than getEffectedUsers. An org gives its
     * team name and anyone else gives a first name.
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<String>();
        List<BinderMember> users = feed.getEffectedUsers();
        if (users != null) {
            for (BinderMember user : users) {
                if (user == null) {
                    continue;
                }
                String name = "";
                name = user.isOrg() ? user.getTeamName() : UserNameUtil.getActorFirstName(user);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Same filtering as the first-name variant, but an org or a team gives its team name and a
     * person gives a full name. For example, [null, Ann Lee, team Sales, a user with an empty
     * name] gives ["Ann Lee", "Sales"]. getActorName and the 502 sentence join this list with ",
     * ".
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<String>();
        List<BinderMember> users = feed.getEffectedUsers();
        if (users != null) {
            for (BinderMember user : users) {
                if (user == null) {
                    continue;
                }
                String name = "";
                name = (user.isOrg() || user.isTeam()) ? user.getTeamName() : UserNameUtil.getActorFullName(user);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Returns a sub-state code for type-200 feeds: 0 for a null feed, any other type, or a first
     * page with no resource; 1 when there is neither resource nor first page, or when an image
     * resource misses the inner test below. Other resources give 4, 5 or 6, as each branch below
     * describes.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        if (feed != null) {
            if ((feed.getType() == 200)) {
                // Entered when at least one of resource or first page exists; if that one is only
                // the page, the resource check below returns 0.
                if (feed.getResource() != null || feed.getFirstPage() != null) {
                    if (feed.getResource() == null) {
                        return 0;
                    }
                    BinderResource resource = feed.getResource();
                    int status = resource.getStatus();
                    // An image resource only returns a code when there is no first page and the
                    // page count is nonzero: status 40 gives 6 and any other status gives 2. For
                    // example, status 10, no first page and 3 pages gives 2. With a first page, or
                    // a page count of 0, control drops through to return 1.
                    if (MimeUtil.isImageFile(MimeUtil.getExtension(resource.getName()))) {
                        if (feed.getFirstPage() == null && feed.getPageCount() != 0) {
                            if (40 != status) {
                                return 2;
                            }
                            return 6;
                        }
                    } else if (!MimeUtil.isSupportFiletypeInBelrazoPageResource(resource.getName())) {
                        if (resource.getSequence() == 0) {
                            return 4;
                        } else {
                            return 5;
                        }
                    } else if (40 == status) {
                        return 6;
                    } else if (30 == status || 20 == status) {
                        // if > 0,read cnt from BinderFeed
                        int readyPages = feed.getPageCount();
                        // Status 30 or 20 gives 5 only when the feed's page count is positive and
                        // equals the size of its page list. For example, count 3 with 3 pages
                        // gives 5, count 3 with 2 pages gives 4, and count 0 gives 4.
                        if (readyPages > 0 && readyPages == feed.getPages().size()) {
                            return 5;
                        }
                        return 4;
                    } else {
                        return 4;
                    }
                }
                // Reached by a type-200 feed with neither resource nor first page, or with an
                // image resource that failed the inner test above.
                return 1;
            }
        }

        return 0;
    }

    /**
     * Finds a display file name in order: a link title when the first page has type 60, then the
     * name of the first file found among the feed's file, its resource's file and its first page's
     * file. When that name is empty and the first page has type 0, the localized Whiteboard string
     * is returned; all other cases give "".
     */
    public static String getFileName(BinderFeed feed) {
        if (feed != null) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                // getFeedPageTitle also requires type or pinned content type 200 or 260, so a
                // type-60 page on any other feed type yields "" here, and the file lookup below is
                // skipped.
                return getFeedPageTitle(feed);
            }

            BinderFile file = feed.getFile();
            BinderResource res = feed.getResource();
            // Each fallback runs only while file is still null, so the feed's own file wins over
            // the resource's, and the resource's over the page's.
            if (file == null && res != null) {
                file = res.getFile();
            }

            if (file == null && page != null) {
                file = page.getFile();
            }
            if (file == null) {
                return "";
            } else {
                String name = file.getName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }

                page = feed.getFirstPage();
                if (page != null && page.getType() == 0) {
                    return ApplicationDelegate.getString(R.string.Whiteboard);
                }

            }
        }

        return "";
    }

    /**
     * Only the first affected user is named: an org gives its team name and anyone else gives a
     * full name. A null or empty list gives "". Unlike the list helpers, a null first entry is not
     * skipped, so that entry must be non-null.
     */
    public static String getFirstEffectedUserWithFullName(BinderFeed feed) {
        if (feed == null) {
            return "";
        }

        String user_name = "";
        List<BinderMember> users = feed.getEffectedUsers();
        if (users != null && !users.isEmpty()) {
            user_name = users.get(0).isOrg() ? users.get(0).getTeamName() : UserNameUtil.getActorFullName(users.get(0));
        }
        return user_name;
    }

    /**
     * Builds the full sentence describing a feed, mostly as a localized string filled with the
     * actor's full name plus details. Type 0 gives "". Types 271, 1000 and 1010, and sub-cases
     * that match nothing, also leave "". Unknown types give the undefine_feed_type string with the
     * numeric type.
     */
    public static String getFullFeedContent(BinderFeed feed) {
        String content = "";
        // The binder object is read before the type check, so the feed and its binder object must
        // be non-null even for type 0. The user binder is used only for the display title in cases
        // 1100 and 1110.
        UserBinder userBinder = feed.getBinderObject().getUserBinder();
        int feedType = feed.getType();
        if (feedType == 0) {
            return "";
        }
        // The actor name is resolved once and shared by every branch; a few cases, such as 610/623
        // and 804, leave it out.
        String actorName = getActorFullName(feed);
        switch (feedType) {
            case 100: {
                content = ApplicationDelegate.getString(R.string.user_started_this_conversation, actorName);
            }
            break;
            case 101: {
                String binderName = feed.getBinderName();
                content = ApplicationDelegate.getString(R.string.x_renamed_this_binder_to, actorName, binderName);
            }
            break;
            case 102: {
                BinderComment comment = feed.getBinderComment();
                if (comment != null) {
                    // A comment with media, or with a positive media duration, gets the BAM string
                    // instead of its text. Otherwise plain text is used, with rich text as the
                    // fallback when plain text is empty; a null comment leaves "".
                    if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        content = ApplicationDelegate.getString(R.string.BAM, actorName);
                    } else {
                        String text = comment.getText();
                        if (TextUtils.isEmpty(text)) {
                            text = comment.getRichText();
                        }
                        content = ApplicationDelegate.getString(R.string.xxx_said, actorName, text);
                    }
                }
            }
            break;
            case 104: {
                content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
            }
            break;
            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637: {
                // getComment picks the getter for these types. A deleted comment reads as a
                // deleted message, media reads as a comment with the voice-message label, and
                // anything else uses BinderCommentUtil text. No comment leaves "".
                BinderComment comment = getComment(feed);
                if (comment != null) {
                    if (comment.isDeleted()) {
                        content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                    } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        content = ApplicationDelegate.getString(R.string.commented, actorName,
                                ApplicationDelegate.getString(R.string.feed_board_comment_voice_message));
                    } else {
                        String text = BinderCommentUtil.getComment(comment);
                        content = ApplicationDelegate.getString(R.string.commented, actorName, text);
                    }
                }
            }
            break;
            case 500: {
                content = ApplicationDelegate.getString(R.string.x_joined, actorName);
            }
            break;
            case 501: {
                content = ApplicationDelegate.getString(R.string.x_left, actorName);
            }
            break;
            case 502: {
                // Invites name every affected user, joined with ", ", while 504 and 505 below name
                // only the first one.
                List<String> effectedUsersName = getEffectedUsersWithFullName(feed);
                content = ApplicationDelegate.getString(R.string.x_invite_binder_member, actorName, StringUtils.join(effectedUsersName, ", "));
            }
            break;
            case 504: {
                String effected_user = getFirstEffectedUserWithFullName(feed);
                content = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, actorName, effected_user);
            }
            break;
            case 503: {
                content = ApplicationDelegate.getString(R.string.x_declined_to_join, actorName);
            }
            break;
            case 505: {
                String effected_user = getFirstEffectedUserWithFullName(feed);
                content = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorName, effected_user);
            }
            break;
            case 506: {
                // The role flags come from getEffectedUser, but the name shown comes from the
                // first entry of getEffectedUsers. Viewer is checked before editor, and an editor
                // that is also a delegate gets the delegate string. Any other role, or no affected
                // user, gets the generic changed-role string.
                BinderMember user = feed.getEffectedUser();
                if (user != null) {
                    if (user.isViewer()) {
                        content = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName, getFirstEffectedUserWithFullName(feed));
                    } else if (user.isEditor()) {
                        content = user.isDelegate() ? ApplicationDelegate.getString(R.string.x_changed_role_to_delegate, actorName, getFirstEffectedUserWithFullName(feed)) :
                                ApplicationDelegate.getString(R.string.x_changed_role_to_editor, actorName, getFirstEffectedUserWithFullName(feed));
                    } else {
                        content = ApplicationDelegate.getString(R.string.x_changed_role, actorName, getFirstEffectedUserWithFullName(feed));
                    }
                } else {
                    content = ApplicationDelegate.getString(R.string.x_changed_role, actorName, getFirstEffectedUserWithFullName(feed));
                }
            }
            break;

            case 200:
            case 201: {
                feed.getFileName();
                // Maps the first page's type to a wording; for example, type 40 gives
                // added_an_audio. No first page, or a type not listed, gives added_a_file.
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    int pageType = page.getType();
                    if (pageType == 0) {
                        content = ApplicationDelegate.getString(R.string.added_a_whiteboard, actorName);
                    } else if (pageType == 10) {
                        content = ApplicationDelegate.getString(R.string.added_a_photo, actorName);
                    } else if (pageType == 20) {
                        content = ApplicationDelegate.getString(R.string.added_a_note, actorName);
                    } else if (pageType == 30) {
                        content = ApplicationDelegate.getString(R.string.added_a_video, actorName);
                    } else if (pageType == 40) {
                        content = ApplicationDelegate.getString(R.string.added_an_audio, actorName);
                    } else if (pageType == 60) {
                        content = ApplicationDelegate.getString(R.string.added_a_link, actorName);
                    } else if (pageType == 70) {
                        content = ApplicationDelegate.getString(R.string.recorded_a_video_clip, actorName);
                    } else if (pageType == 90) {
                        content = ApplicationDelegate.getString(R.string.shared_you_a_location, actorName);
                    } else {
                        content = ApplicationDelegate.getString(R.string.added_a_file, actorName);
                    }
                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorName);
                }
                break;
            }
            case 270:
            case 1202: {
                // 270 and 1202 take their name from getFeedFileName, while 272 below uses
                // getFileName. An empty name in either case picks the wording that has no file
                // name.
                String fileName = feed.getFeedFileName();
                content = !StringUtils.isEmpty(fileName) ? ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, fileName) : ApplicationDelegate.getString(R.string.x_renamed_a_file, actorName);
                break;
            }
            case 271:
                break;
            case 272: {
                String fileName = feed.getFileName();
                content = !StringUtils.isEmpty(fileName) ? ApplicationDelegate.getString(R.string.x_moved_a_file_, actorName, fileName) : ApplicationDelegate.getString(R.string.x_moved_a_file, actorName);
                break;
            }
            case 250: {
                // A count above 1 gives the plural wording with the count, for example 3 gives
                // deleted_n_files with 3. A count of 0 or 1 gives deleted_a_file.
                int count = feed.getFileCount();
                content = count > 1 ? ApplicationDelegate.getString(R.string.deleted_n_files, actorName, count) : ApplicationDelegate.getString(R.string.deleted_a_file, actorName);
            }
            break;
            case 230: {
                content = ApplicationDelegate.getString(R.string.Msg_Annotate_File, actorName);
            }
            break;
            case 240: {
                content = ApplicationDelegate.getString(R.string.updated_a_Note, actorName);
            }
            break;
            case 300: {
                content = ApplicationDelegate.getString(R.string.x_sent_an_email, actorName);
            }
            break;
            case 700: {
                // Folder events take their name from getFolderName; 702 and 703 share the deleted
                // wording.
                String folderName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_created_a_folder_, actorName, folderName);
            }
            break;
            case 701: {
                String folderName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_renamed_a_folder_to, actorName, folderName);
            }
            break;
            case 702:
            case 703: {
                String folderName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_deleted_a_folder_, actorName, folderName);
            }
            break;
            // All listed clip types share one created-a-clip wording, whatever the clip event.
            case 720:
            case 721:
            case 722:
            case 724:
            case 726: {
                content = ApplicationDelegate.getString(R.string.x_created_a_clip, actorName);
            }
            break;
            // Each group of to-do types below shares one wording, so add, delete, due-date,
            // complete and reopen events read the same across their type codes.
            case 600:
            case 740:
            case 627: {
                content = ApplicationDelegate.getString(R.string.added_a_to_do, actorName);
            }
            break;
            case 603:
            case 742:
            case 628: {
                content = ApplicationDelegate.getString(R.string.deleted_a_to_do, actorName);
            }
            break;
            case 610:
            // The due-today wording takes the to-do name instead of the actor; a missing to-do
            // gives an empty name argument.
            case 623: {
                AbsTodo todo = feed.getTodo();
                if (todo != null) {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, todo.getName());
                } else {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, "");
                }
            }
            break;
            case 607:
            case 622: {
                content = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do, actorName);
            }
            break;
            case 602: {
                content = ApplicationDelegate.getString(R.string.updated_a_to_do, actorName);
            }
            break;
            case 608:
            case 625: {
                content = ApplicationDelegate.getString(R.string.completed_a_to_do, actorName);
            }
            break;
            case 609:
            case 626: {
                content = ApplicationDelegate.getString(R.string.reopened_a_to_do, actorName);
            }
            break;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657: {
                content = ApplicationDelegate.getString(R.string.x_added_a_checklist, actorName);
            }
            break;
            case 604:
            case 624: {
                // The assignee comes from the activity flow when one exists, and from the affected
                // user otherwise. No assignee gives the removed-assignee wording, the current user
                // gives the "to you" wording, and anyone else is named by full name.
                BinderMember assignee = null;
                AbsTodo flowPayload = feed.getActivityFlow();
                if (flowPayload != null) {
                    assignee = flowPayload.getAssignee();
                } else {
                    assignee = feed.getEffectedUser();
                }
                if (assignee == null) {
                    content = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo, actorName);
                } else {
                    if (assignee.isMyself()) {
                        content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to_you, actorName);
                    } else {
                        String assigneeName = UserNameUtil.getActorFullName(assignee);
                        content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to, actorName, assigneeName);
                    }
                }
            }
            break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                // 606 reads the to-do reference and the other types read the flow reference. The
                // attachment name is resolved by the reference's runtime class; any other class
                // leaves name null.
                EntityBase ref = null;
                String name = null;
                if (feed.getType() == 606) {
                    ref = feed.getTodoReference();
                } else {
                    ref = feed.getFlowReference();
                }
                if (ref != null) {
                    if (ref instanceof FlowReference) {
                        name = FlowReferenceUtil.getFileName((FlowReference) ref);
                    } else if (ref instanceof BinderReference) {
                        name = BinderReferenceUtil.getFileName((BinderReference) ref);
                    }
                }
                // Either deletion flag selects the removed-attachment wording for every type in
                // this group. A non-deleted 606 uses TATM without the file name, and the rest use
                // Msg_Add_File with it.
                if (feed.isFlowAttachmentDeleted() || feed.isTodoAttachmentDeleted()) {
                    content = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, name);
                } else {
                    if (feed.getType() == 606) {
                        content = ApplicationDelegate.getString(R.string.TATM, actorName);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Msg_Add_File, actorName, name);
                    }
                }

            }
            break;
            case 800:
            case 801: {
                // 800 is the schedule wording and 801 the reschedule wording; both insert the
                // meeting topic.
                int feed_type = feed.getType();
                content = feed_type == 800 ? ApplicationDelegate.getString(R.string.Msg_Schedule_to_Invite, actorName, feed.getMeetTopic()) : ApplicationDelegate.getString(R.string.Msg_Reschedule, actorName, feed.getMeetTopic());
            }
            break;
            case 802:
            case 803: {
                content = feedType == 802 ? ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Started, actorName, feed.getMeetTopic()) : ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Ended, actorName, feed.getMeetTopic());
            }
            break;
            case 804: {
                // The recording-ready wording uses only the meeting topic, not the actor.
                content = ApplicationDelegate.getString(R.string.Msg_Recording_Ready, feed.getMeetTopic());
            }
            break;
            case 805: {
                content = ApplicationDelegate.getString(R.string.canceled_Meet, actorName, feed.getMeetTopic());
            }
            break;
            case 806: {
                content = ApplicationDelegate.getString(R.string.updated_Meet_name, actorName, feed.getMeetTopic());
            }
            break;
            case 900: {
                // A pinned message is detected by pinned content type 102; otherwise a first page
                // of type 60, through isWebUrlLFeed, gives the link wording, and everything else
                // the file wording.
                if (feed.getPinnedFeedContentType() == 102) {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (isWebUrlLFeed(feed)) {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_link);
                } else {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_file);
                }
            }
            break;
            // These types deliberately leave content as "".
            case 1000:
            case 1010: {
            }
            break;
            case 1100: {
                // Affected users are named by first name and joined with ", ". The status picks
                // the wording: 10 waiting, 20 approved, 30 rejected, and any other status leaves
                // "". For example, users Ann and Bo, status 20 and delegate Cy give
                // FR_invite_approved with actor, "Ann, Bo", the binder title and "Cy".
                List<String> effectedUsersName = getEffectedUsersWithFirstName(feed);
                String effectedUserNames = StringUtils.join(effectedUsersName, ", ");
                BinderMember delegate = feed.getDelegate();
                String delegateName = delegate != null ? UserNameUtil.getActorFirstName(delegate) : "";
                // StringUtils.isEmpty is also true for null, so this keeps a null first name from
                // reaching the formatted string.
                if (StringUtils.isEmpty(delegateName)) {
                    delegateName = "";
                }

                int status = feed.getStatus();
                switch (status) {
                    case 10: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorName, effectedUserNames, BinderUtil.getDisplayTitle(userBinder));
                        break;
                    }
                    case 20: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, effectedUserNames, BinderUtil.getDisplayTitle(userBinder), delegateName);
                        break;
                    }
                    case 30: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, effectedUserNames, BinderUtil.getDisplayTitle(userBinder), delegateName);
                        break;
                    }
                    default:
                        break;
                }
            }
            break;
            case 1110: {
                String effected_user = getFirstEffectedUserWithFullName(feed);
                content = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorName, effected_user, BinderUtil.getDisplayTitle(userBinder));
            }
            break;
            case 1200: {
                // The signature file is dereferenced without a check, so a type-1200 feed must
                // carry one. Status 20 gives SFM. Status 0 gives the signed wording only when the
                // signee is completed. Status 30 uses the self-signed or completed wording. Status
                // 40 gives the declined wording, and any other status leaves "".
                SignatureFile files = feed.getSignatureFile();
                String signatureFileName = SignUtils.getSignatureFileName(feed);
                int status = files.getSignStatus();
                switch (status) {
                    case 20:
                        content = ApplicationDelegate.getString(
                                R.string.SFM, actorName);
                        break;
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            content = ApplicationDelegate.getString(
                                    R.string.signed_a_document_file_name,
                                    actorName, signatureFileName);
                        }
                        break;
                    case 30:
                        if (feed.isSelfSigned()) {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Now, actorName);
                        } else {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Completed, signatureFileName);
                        }
                        break;
                    case 40:
                        content = ApplicationDelegate.getString(
                                R.string.declined_to_sign_a_document_file_name,
                                actorName);
                        break;
                }
            }
            break;
            case 1201: {
                String signatureFileName = SignUtils.getSignatureFileName(feed);
                content = ApplicationDelegate.getString(
                        R.string.deleted, actorName, signatureFileName);
            }
            break;
            case 1225:
                // The said-wording takes the clicked button's message from getSubmittedFeedMsg,
                // which can be "" when nothing matches.
                content = ApplicationDelegate.getString(R.string.xxx_said, actorName, getSubmittedFeedMsg(feed));
                break;
            case 1222:
                // Text is produced only when a transaction exists and it is inactive or has no
                // steps, using the "text" field of the display-status JSON; optString gives ""
                // when that field is absent. An active transaction with steps leaves "".
                if (feed.getTransaction() != null) {
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    if (!feed.isTransactionActive() || steps == null) {
                        JSONObject ret = feed.getTransactionDisplayStatus();
                        if (ret != null) {
                            content = ApplicationDelegate.getString(R.string.Transaction_Updated, ret.optString("text"));
                        }
                    }
                }
                break;
            case 1221:
                content = ApplicationDelegate.getString(R.string.Last_Feed_Deleted_Transaction, actorName);
                break;
            case 1220:
                content = ApplicationDelegate.getString(R.string.Added_Transaction, actorName);
                break;
            default:
                // The numeric type is passed into the fallback wording, so unhandled types still
                // show something.
                content = ApplicationDelegate.getString(R.string.undefine_feed_type, feedType);
                break;
        }

        return content;
    }

    /**
     * The binder itself must be non-null; a missing inner binder or last feed gives "" before
     * getFullFeedContent runs.
     */
    public static String getLastFeedContent(UserBinder binder) {
        BinderObject binderObj = binder.getInnerBinder();
        if (null == binderObj) {
            return "";
        }

        BinderFeed feed = binderObj.getLastFeed();
        if (feed == null) {
            return "";
        }

        return getFullFeedContent(feed);
    }

    /**
     * A flow takes precedence over a to-do. A flow whose base object is a BinderPage reports the
     * comment count of the feed's first page, or 0 when there is none. Any other flow reports its
     * total comment count, then a to-do's count is used, and otherwise 0.
     */
    public static int getRepliesCommentCount(BinderFeed feed) {
        if (feed == null) {
            return 0;
        }
        BinderFlow flow = feed.getFlow();
        BinderTodo todo = feed.getTodo();
        if (null != flow) {
            if (flow.getBaseObject() instanceof BinderPage) {
                BinderPage page = feed.getFirstPage();
                if (null != page) {
                    return page.getCommentCount();
                }
            } else {
                return flow.getTotalCommentCount();
            }
        } else if (null != todo) {
            return todo.getCommentCount();
        }

        return 0;
    }

    /**
     * get the submitted feed msg which already be clicked
     */
    public static String getSubmittedFeedMsg(BinderFeed feed) {
        // Only the first step and the first action log are examined. The button whose id matches
        // the log's clicked button id supplies its feed_msg, or, when that is empty, a default
        // wording with the actor's first name and the button text. For example, a click on "b2"
        // with actions [{id:"b1"},{id:"b2",text:"Approve"}] and no feed_msg gives that default
        // with "Approve". Anything missing, or no match, gives "".
        if (feed != null) {
            List<BinderTransaction.Step> steps = feed.getSteps();
            if (steps != null && steps.size() > 0) {
                BinderTransaction.Step step = steps.get(0);
                if (step != null) {
                    List<BinderTransaction.ActionLog> actionLogList = feed.getStepLogs();
                    if (actionLogList != null && actionLogList.size() > 0) {
                        BinderTransaction.ActionLog actionLog = actionLogList.get(0);
                        JSONArray btns = step.getActions();
                        if (btns != null && actionLog != null) {
                            try {
                                for (int i = 0; i < btns.length(); i++) {
                                    // getJSONObject throws JSONException for an element that is
                                    // not an object; the catch below prints it and ends the loop,
                                    // so the method returns "".
                                    JSONObject btn = btns.getJSONObject(i);
                                    if (btn != null && StringUtils.equals(actionLog.getClickBtnId(), btn.optString("id"))) {
                                        String feedMsg = btn.optString("feed_msg");
                                        if (!StringUtils.isEmpty(feedMsg)) {
                                            return feedMsg;
                                        } else {
                                            return ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, UserNameUtil.getActorFirstName(feed.getActor()), btn.optString("text", ""));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Uses the same type gate as getFeedPageTitle and returns the URL of a type-60 first page; the
     * feed must be non-null.
     */
    public static String getWebPageURLWithFeedObject(BinderFeed feed) {

        if (feed.getType() == 200 || feed.getPinnedFeedContentType() == 200 || feed.getType() == 260 || feed.getPinnedFeedContentType() == 260) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                return page.getUrl();
            }
        }


        return "";
    }

    /**
     * True only when the posted feed has type 1200, equals justPosted under BinderFeed.equals, and
     * has a signature file whose sign status is 20. A null posted feed or a missing file gives
     * false.
     */
    public static boolean isCreatedSignatureActivity(BinderFeed justPosted, BinderFeed postedFeed) {
        if (postedFeed != null && postedFeed.getType() == 1200) {
            if (postedFeed.equals(justPosted)) {
                SignatureFile file = postedFeed.getSignatureFile();
                if (file != null) {
                    return file.getSignStatus() == 20;
                }
            }
        }
        return false;
    }

    /**
     * A null feed, or any type not listed, gives false. A type-1222 feed is supported only while
     * isTransactionUpdated is true. The listed types are separate from the cases in
     * getFullFeedContent, so adding a type here does not add wording there.
     */
    public static boolean isSupportedFlowActivity(BinderFeed feed) {
        boolean isSupported = false;
        if (feed != null) {
            int type = feed.getType();
            if (type == 1222) {
                isSupported = feed.isTransactionUpdated();
                //check all cases for flow activity
            } else if (type == 630 || type == 632 || type == 636 || type == 635 || type == 637 || type == 640 || type == 642
                    || type == 641 || type == 646 || type == 645 || type == 647 || type == 622 || type == 623
                    || type == 624 || type == 625 || type == 626 || type == 627 || type == 628 || type == 780
                    || type == 781 || type == 650 || type == 657 || type == 651 || type == 652 || type == 656
                    || type == 660 || type == 667 || type == 661 || type == 662 || type == 666 || type == 670
                    || type == 677 || type == 671 || type == 672 || type == 676 || type == 720 || type == 721
                    || type == 722 || type == 724 || type == 726 || type == 230 || type == 604 || type == 608
                    || type == 609 || type == 602 || type == 605 || type == 606 || type == 607 || type == 610
                    || type == 802 || type == 803 || type == 806 || type == 805 || type == 801 || type == 804
                    || type == 1200 || type == 1202 || type == 1225 || type == 260 || type == 262 || type == 270
                    || type == 240 || type == 638 || type == 102 || type == 104)
                isSupported = true;
        }
        return isSupported;
    }

    /**
     * Delegates the check to BinderFileUtil with the feed's resource; the feed must be non-null.
     */
    public static boolean isVCFFeed(BinderFeed feed) {
        BinderResource resource = feed.getResource();
        if (BinderFileUtil.isVCFFile(resource)) {
            return true;
        }

        return false;
    }

    /**
     * Stricter than isWebUrlLFeed: the feed type or pinned content type must be 200, so a type-60
     * first page on a 260 feed gives false here.
     */
    public static boolean isWebURLFeedWithFeedObject(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        BinderPage page = null;
        if (feed.getType() == 200 || feed.getPinnedFeedContentType() == 200) {
            page = feed.getFirstPage();
        }

        if (page != null && page.getType() == 60) {
            return true;
        }

        return false;
    }


    /**
     * Any feed type counts as long as its first page has type 60; getFullFeedContent uses this for
     * pinned links.
     */
    public static boolean isWebUrlLFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        BinderPage firstPage = feed.getFirstPage();
        if (firstPage != null && firstPage.getType() == 60) {
            return true;
        }

        return false;
    }

    /**
     * Gives "" when there is no inner binder or no last feed.
     */
    public static String getLastFeedActorFullName(UserBinder binder) {
        // The binder must be non-null; otherwise the full name comes from getActorFullName on the
        // last feed.
        BinderObject bo = binder.getInnerBinder();
        if (null == bo) {
            return "";
        }

        BinderFeed feed = bo.getLastFeed();
        if (feed == null) {
            return "";
        }

        return getActorFullName(feed);
    }
}
