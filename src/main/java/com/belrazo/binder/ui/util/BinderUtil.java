/*
 * Static helpers that turn binder, meet, feed and contact objects into display text and yes/no
 * decisions for the UI. The title helpers fall back to member names through getMembersDisplayName
 * when a binder has no name, or is a conversation with a default name or at most two members. The
 * meet helpers combine owner, start, end and recurrence flags with the current clock. The two
 * exist overloads match members to contacts by email, then user or team id, then entity id, and
 * isBinderMembersSameAsInvitees applies that match in both directions. The only shared state is
 * the default-topic counter.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.imagecache.Scheme;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and two static fields; nothing is kept per call except the topic
 * counter.
 */
public class BinderUtil {
    /**
     * Tag passed to the log calls in isMeetLink.
     */
    private static final String logTag = "BinderUtil";
    /**
     * Process-wide counter read and bumped only by generateDefaultTopic; it starts at 0, so the
     * first generated topic carries the number 1.
     */
    private static volatile int topicCounter;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private BinderUtil() {

    }

    /**
     * Builds a comma-separated title from the members' full names, falling back to the localized
     * group-chat string when no name was collected. The list itself must not be null, because its
     * size is read first.
     */
    private static String getMembersDisplayName(List<BinderMember> members) {
        String displayTitle = "";
        int memberCount = members.size();

        // With a single member, a name is used only when that member is the current user; any
        // other lone member leaves the title empty and falls through to the group-chat fallback.
        if (memberCount == 1) {
            for (BinderMember member : members) {
                if (member != null && member.isMyself())
                    displayTitle = UserNameUtil.getActorFullName(member);
            }
        } else {
            // Counts how many names have been appended so the loop can stop early.
            int memberIndex = 0;
            for (BinderMember member : members) {
                if (member == null) {
                    continue;
                }

                String name = UserNameUtil.getActorFullName(member);
                // Team entries are listed even when they report isMyself, while a personal entry
                // for the current user is skipped.
                if (member.isTeam() || !member.isMyself()) {
                    if (StringUtils.isEmpty(displayTitle)) {
                        displayTitle = String.format("%s", name);
                    } else {
                        displayTitle = String.format("%s, %s", displayTitle, name);
                    }
                    memberIndex++;
                }
                // Checked after the increment, so the loop stops once four names are in the title:
                // members A, B, C, D, E (none of them the current user) give "A, B, C, D".
                if (memberIndex > 3)
                    break;
            }
        }

        // No member name available
        if (StringUtils.isEmpty(displayTitle))
            return ApplicationDelegate.getString(R.string.Group_Chat);

        return displayTitle;
    }

    /**
     * A meet can be accepted only when its status equals 10. Then a recurring meet is always
     * acceptable, and a single meet only while isFutureMeet holds. A null meet gives false.
     */
    public static boolean canAcceptMeet(UserBinder meet) {

        if (meet != null) {
            if (meet.getStatus() != 10)
                return false;

            if (meet.isRecurringMeet()) {
                return true;
            }

            return isFutureMeet(meet);
        }
        return false;
    }

    /**
     * Only the owner may delete, and only before the meet has started.
     */
    public static boolean canDeleteMeet(UserBinder meet) {
        if (meet == null || !meet.isOwner()) {
            return false;
        }
        if (meet.isMeetStarted()) {
            return false;
        }
        return true;
    }

    /**
     * Editing needs ownership, a meet that has not started, a recurring meet that has not ended,
     * and a scheduled end strictly later than now. An end equal to the current millisecond already
     * blocks editing.
     */
    public static boolean canEditMeet(UserBinder meet) {
        if (meet == null || !meet.isOwner()) {
            return false;
        }
        if (meet.isMeetStarted()) {
            return false;
        }
        // 1.if it is recurring meet,it cannot be edited after it is ended
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            return false;
        }
        // 2. if the scheduled end time is less than now, we cannot edit it
        long endTime = meet.getScheduledEndTime();
        long now = System.currentTimeMillis();
        if (endTime <= now) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as canEditMeet, except that ownership is replaced by membership: the current user
     * must appear in the inner binder either directly or through a team. The inner binder must be
     * non-null whenever the meet is.
     */
    public static boolean canEditMeetIgnoreOwner(UserBinder meet) {
        if (meet == null ||
                (meet.getInnerBinder().getMyselfInBinder() == null && meet.getInnerBinder().getMyselfInTeam() == null)) {
            return false;
        }
        if (meet.isMeetStarted()) {
            return false;
        }
        // 1.if it is recurring meet,it cannot be edited after it is ended
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            return false;
        }
        // 2. if the scheduled end time is less than now, we cannot edit it
        long endTime = meet.getScheduledEndTime();
        long now = System.currentTimeMillis();
        if (endTime <= now) {
            return false;
        }
        return true;
    }

    /**
     * @param ignoreStatus
     * If true, the binder status is not checked before the meet has started.
     */
    public static boolean canJoinMeet(UserBinder meet, boolean ignoreStatus) {
        if (meet == null) {
            return false;
        }

        if (meet.isMeetStarted()) {
            return true;
        }

        // If we haven't started yet, but we won't ever start either
        if (meet.isMeetEnded()) {
            return false;
        }

        long startTime = meet.getScheduledStartTime();
        long endTime = meet.getScheduledEndTime();
        long now = System.currentTimeMillis();
        // The window opens 30 * 60 * 1000 = 1,800,000 ms before the scheduled start and lasts
        // until the scheduled end. A start 20 minutes away gives 1,200,000 ms and passes, and a
        // start already in the past gives a negative gap that also passes. The owner is excluded,
        // and unless ignoreStatus is set the status must differ from 10, the opposite of the check
        // in canAcceptMeet.
        if (meet.isJBHEnabled() && startTime - now <=  30 * 60 * 1000 && endTime > now &&
                !meet.isOwner() && (ignoreStatus || meet.getStatus() != 10)) {
            return true;
        }
        return false;
    }

    /**
     * Only the owner may start, only if it has not started yet, and only while isFutureMeet holds.
     */
    public static boolean canStartMeet(UserBinder meet) {
        if (meet == null || !meet.isOwner()) {
            return false;
        }
        if (meet.isMeetStarted()) {
            return false;
        }
        return isFutureMeet(meet);
    }

    /**
     * Matches a member against contacts by one key per pair. Email is tried when both sides have
     * one; otherwise the user id, taking the team id for a team member; otherwise the entity id. A
     * null member gives false, and null entries in the list are skipped.
     */
    public static boolean exist(List<ContactInfo<?>> list, BinderMember member) {
        if (member == null)
            return false;
        int count = list.size();

        String email = member.getEmail();
        String userId = member.getUserId();
        if (member.isTeam()) {
            userId = member.getTeam().getTeamId();
        }
        String id = member.getId();
        for (int i = 0; i < count; i++) {
            ContactInfo<?> info = list.get(i);
            if (info == null) {
                continue;
            }

            String email2 = info.getEmail();
            String userId2 = info.getUserId();
            String id2 = null;
            if (info.getUserObject() instanceof EntityBase) {
                id2 = ((EntityBase)info.getUserObject()).getId();
            }

            // Only the first key present on both sides is compared. Two differing emails therefore
            // mean no match for that pair, even when the user ids are equal.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2))
                    return true;
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2))
                    return true;
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id2)) {
                if (TextUtils.equals(id, id2))
                    return true;
            }
        }
        return false;
    }

    /**
     * Groups a digit string for display by its length. For example "12345678" becomes "123 456
     * 78", "123456789" becomes "123 456 789", and "1234567890" becomes "123 4567 890". Any other
     * length is returned unchanged, and null or empty input gives "".
     */
    public static String formatSessionNumber(String srcNumber) {
        String formatedNumber = "";

        if (TextUtils.isEmpty(srcNumber))
            return formatedNumber;

        if (srcNumber.length() == 8) {//xxx xxx xx(xx)
            formatedNumber = String.format("%s %s %s",
                srcNumber.substring(0, 3),
                srcNumber.substring(3, 6),
                srcNumber.substring(6));
        } else if (srcNumber.length() == 9) {//xxx xxx xxx
            formatedNumber = String.format("%s %s %s",
                    srcNumber.substring(0, 3),
                    srcNumber.substring(3, 6),
                    srcNumber.substring(6));
        } else if (srcNumber.length() == 10) {//xxx xxxx xx(xx)
            formatedNumber = String.format("%s %s %s",
                srcNumber.substring(0, 3),
                srcNumber.substring(3, 7),
                srcNumber.substring(7));
        } else {
            formatedNumber = srcNumber;
        }

        return formatedNumber;
    }

    /**
     * Produces the localized topic word followed by the next counter value, for example "Topic 1"
     * on the first call and "Topic 2" on the second.
     */
    public static String generateDefaultTopic() {
        topicCounter++;
        return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), topicCounter);
    }

    /**
     * A null category gives "". The default and org categories get fixed localized titles instead
     * of their stored name.
     */
    public static String getCategoryDisplayTitle(UserCategory category) {
        if (category == null) return "";
        if (category.isDefault()) {
            return ApplicationDelegate.getString(R.string.Default_Category);
        } else if (category.isOrg()) {
            return ApplicationDelegate.getString(R.string.Business_Library);
        }
        return category.getName();
    }

    /**
     * @return the placeholder {@link Uri} and false, or null and true for a conversation
     *          whose only other member is a personal user
     */
    public static Pair<Uri, Boolean> getCoverPlaceholderUri(String packageName, UserBinder binder) {
        if (binder.isConversation() || binder.getMemberCount() > 1) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    BinderMember myselfMember = null;
                    for (BinderMember member : members) {
                        if (member != null && member.isMyself()) {
                            myselfMember = member;
                            break;
                        }
                    }
                    if (myselfMember != null) {
                        // Removes the current user from the list that getMembers returned, so the
                        // size checks below count only the other members.
                        members.remove(myselfMember);
                    }
                    // Two or more other members give the default thumbnail resource, addressed as
                    // packageName + "/" + resource id under the android-resource scheme.
                    if (members.size() > 1) {
                        return new Pair<>(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" +
                                R.drawable.home_default_thumb_image)), false);
                    } else if (members.size() == 1 && binder.isConversation()) {
                        BinderMember contact = members.get(0);
                        if (contact != null) {
                            if (contact.isPersonal()) {
                                return new Pair<>(null, true);
                            } else {
                                return new Pair<>(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" +
                                        R.drawable.mx_team_avatar)), false);
                            }
                        }
                    }
                }
            }
        }
        return new Pair<>(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" +
                R.drawable.home_default_thumb_image)), false);
    }

    /**
     * Joins invitees' first names with ", ", skipping null entries, the current user and blank
     * first names. A null list gives "".
     */
    public static String getDefaultTopic(List<Invitee> list) {
        String displayTitle = "";
        if (list == null)
            return displayTitle;
        int index = 0;
        for (Invitee invitee : list) {
            if (invitee == null) {
                continue;
            }
            if (invitee.isMyself())
                continue;

            String name = invitee.getFirstName();

            if (TextUtils.isEmpty(name))
                continue;

            if (TextUtils.isEmpty(displayTitle)) {
                displayTitle = String.format("%s", name);
            } else {
                displayTitle = String.format("%s, %s", displayTitle, name);
            }

            index++;
            // Checked after the increment, so at most four names are joined.
            if (index > 3)
                break;
        }

        return displayTitle;
    }

    /**
     * Returns the binder's own name unless it is empty, or the binder is a conversation whose name
     * is a default name (compared ignoring case) or that has at most two members. In those cases
     * member names are used. For example, a two-member conversation named "Project" still shows
     * the member names.
     */
    public static String getDisplayTitle(UserBinder binder) {
        if (binder == null) {
            return "";
        }
        String displayTitle = binder.getName();

        boolean isDefaultName = "Conversation".equalsIgnoreCase(displayTitle)
                || "Chat".equalsIgnoreCase(displayTitle)
                || "New Chat".equalsIgnoreCase(displayTitle);
        // Binder has no name, or is a conversation with a default name or at most 2 members
        if (StringUtils.isEmpty(displayTitle)
                || (binder.isConversation() && (isDefaultName || binder.getMemberCount() <= 2))) {
            BinderObject b = binder.getInnerBinder();
            // Without an inner binder the stored name is returned unchanged, even when it is
            // empty.
            if (b != null) {
                displayTitle = getMembersDisplayName(b.getMembers());
            }
        }
        return displayTitle;
    }

    /**
     * Same title rule as the UserBinder overload, applied directly to the object's own name and
     * members.
     */
    public static String getDisplayTitle(BinderObject binder) {
        if (binder == null) {
            return "";
        }
        String displayTitle = binder.getName();

        boolean isDefaultName = "Conversation".equalsIgnoreCase(displayTitle)
                || "Chat".equalsIgnoreCase(displayTitle)
                || "New Chat".equalsIgnoreCase(displayTitle);
        // Binder has no name, or is a conversation with a default name or at most 2 members
        if (StringUtils.isEmpty(displayTitle)
                || (binder.isConversation() && (isDefaultName || binder.getMemberCount() <= 2))) {
            displayTitle = getMembersDisplayName(binder.getMembers());
        }
        return displayTitle;
    }

    /**
     * Same title rule, using the feed's binder name and the feed's inner binder. That inner binder
     * is dereferenced on both branches of the condition, so it must not be null.
     */
    public static String getDisplayTitle(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String displayTitle = feed.getBinderName();

        boolean isDefaultName = "Conversation".equalsIgnoreCase(displayTitle)
                || "Chat".equalsIgnoreCase(displayTitle)
                || "New Chat".equalsIgnoreCase(displayTitle);

        BinderObject b = feed.getInnerBinder();
        // Binder has no name, or is a conversation with a default name or at most 2 members
        if (StringUtils.isEmpty(displayTitle)
                || (b.isConversation() && (isDefaultName || b.getMemberCount() <= 2))) {
            displayTitle = getMembersDisplayName(b.getMembers());
        }
        return displayTitle;
    }

    /**
     * Returns the folder path of a file as "A/B/C/" from the root down to its direct parent,
     * always ending in '/' and never including the file's own name. A file with no parent gives
     * "".
     */
    public static String getFullPathOfFile(BinderFile file) {
        BinderFolder parent = file.getParent();
        if (parent == null) {
            return "";
        }

        List<BinderFolder> ancestorList = getAncestorFolders(parent);
        StringBuffer path = new StringBuffer();
        path.append(parent.getName());
        path.append('/');

        // Prepend each ancestor folder to the path built so far
        for (BinderFolder ancestor : ancestorList) {
            String p = path.toString();
            path.setLength(0);
            path.append(ancestor.getName());
            path.append('/');
            path.append(p);
        }

        return path.toString();
    }

    /**
     * Collects the chain of parents above the folder, nearest first and without the folder itself;
     * a top-level folder gives an empty list.
     */
    private static List<BinderFolder> getAncestorFolders(BinderFolder folder) {
        if (folder == null) {
            return null;
        }
        List<BinderFolder> ancestors = new ArrayList<BinderFolder>();
        BinderFolder p = folder.getParent();
        while (p != null) {
            ancestors.add(p);
            p = p.getParent();
        }

        return ancestors;
    }

    /**
     * Initials are produced only for a conversation that has exactly one member left after the
     * current user is removed from the list getMembers returned; every other binder gives "". That
     * member must not be null.
     */
    public static String getInitials(UserBinder binder) {
        String initials = "";
        if (binder.isConversation()) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    BinderMember myselfMember = null;
                    for (BinderMember member : members) {
                        if (member != null && member.isMyself()) {
                            myselfMember = member;
                            break;
                        }
                    }
                    if (myselfMember != null) {
                        members.remove(myselfMember);
                    }
                    if (members.size() == 1) {
                        BinderMember contact = members.get(0);
                        // When the contact has neither a first nor a last name, the email is used
                        // as the name source.
                        if (TextUtils.isEmpty(contact.getFirstName()) && TextUtils.isEmpty(contact.getLastName())) {
                            initials = UserNameUtil.getInitials(contact.getEmail(), "");
                        } else {
                            initials = UserNameUtil.getInitials(members.get(0).getFirstName(), members.get(0).getLastName());
                        }
                    }
                }
            }
        }

        return initials;
    }

    /**
     * Display end time that prefers the scheduled end and uses the actual end only when the
     * scheduled one is 0. An ended recurring meet always reports its actual end, and a null meet
     * gives 0.
     */
    public static long getMeetEndTime(UserBinder meet){
        if(meet == null) {
            return 0;
        }

        if(meet.isRecurringMeet() && meet.isMeetEnded()) {
            return meet.getMeetEndTime();
        }

        long time = meet.getScheduledEndTime();
        if(time == 0) {
            time = meet.getMeetEndTime();
        }
        return time;
    }

    /**
     * Get the actual end time of the meet, falling back to the scheduled end time
     * when it is not set.
     * For an ended recurring meet, the actual end time is returned.
     * @return the real end time of current meet
     */
    public static long getMeetRealEndTime(UserBinder meet) {
        if (meet == null) {
            return 0;
        }

        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            return meet.getMeetEndTime();
        }

        long time = meet.getMeetEndTime();
        if (time == 0) {
            time = meet.getScheduledEndTime();
        }

        return time;
    }

    /**
     * Get the actual start time of the meet, falling back to the scheduled start time
     * when it is not set.
     * For an ended recurring meet, the actual start time is returned.
     * @return the real start time of current meet
     */
    public static long getMeetRealStartTime(UserBinder meet) {
        if (meet == null) {
            return 0;
        }

        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            return meet.getMeetStartTime();
        }

        long time = meet.getMeetStartTime();
        if (time == 0) {
            time = meet.getScheduledStartTime();
        }

        return time;
    }

    /**
     * Mirrors getMeetEndTime for the start: the scheduled start is preferred, with the actual
     * start used when it is 0. An ended recurring meet reports its actual start.
     */
    public static long getMeetStartTime(UserBinder meet){
        if(meet == null) {
            return 0;
        }

        if(meet.isRecurringMeet() && meet.isMeetEnded()) {
            return meet.getMeetStartTime();
        }


        long time = meet.getScheduledStartTime();
        if(time == 0){
            time = meet.getMeetStartTime();
        }
        return time;
    }

    /**
     * Uses the same trigger as getDisplayTitle, but the replacement is the localized meet title
     * filled with the current user's first name. If no member is the current user, the stored name
     * is kept. The member entries must not be null.
     */
    public static String getMeetTopic(UserBinder binder) {
        if(binder == null) {
            return "";
        }
        String displayTitle = binder.getName();

        boolean isDefaultName = "Conversation".equalsIgnoreCase(displayTitle)
                || "Chat".equalsIgnoreCase(displayTitle)
                || "New Chat".equalsIgnoreCase(displayTitle);

        // Binder has no name, or is a conversation with a default name or at most 2 members
        if (StringUtils.isEmpty(displayTitle)
                || (binder.isConversation() && (isDefaultName || binder.getMemberCount() <= 2))) {
            BinderObject b = binder.getInnerBinder();
            if (b != null) {
                List<BinderMember> members = b.getMembers();
                if (members != null && members.size() > 0) {
                    for (BinderMember member : members) {
                        if (member.isMyself()) {
                            displayTitle = ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getActorFirstName(member));
                            break;
                        }
                    }
                }
            }
        }
        return displayTitle;
    }

    /**
     * Builds the recurrence sentence. Daily uses the plain text for an interval of 1 or less and
     * the numbered text otherwise. Weekly and monthly list the selected days, and weekly also uses
     * its interval. A null entity, another frequency type or an empty day selection gives "".
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeatEntity) {
        String frequencyDesc = "";

        if(repeatEntity != null){
            if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY){
                if(repeatEntity.getInterval() <= 1){
                    frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily);
                }else{
                    frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days,
                            repeatEntity.getInterval());
                }

            }else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY){
                // The days text is the selection's string form with its first and last characters
                // dropped and a space added after every comma. The selection must not be null,
                // because its string form is taken before the size check.
                String days = repeatEntity.getSelectDays().toString();
                days = days.substring(1,days.length()-1);
                days = days.replaceAll(",", ", ");
                if(repeatEntity.getSelectDays().size() > 0){
                    if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY){
                        if(repeatEntity.getInterval() <= 1){
                            frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days,days);
                        }else{
                            // The interval is passed as a String here, but as a number in the
                            // daily branch, so the two format resources expect different argument
                            // types.
                            frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days,
                                    String.valueOf(repeatEntity.getInterval()),days);
                        }
                    }else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY){
                        // The monthly text takes only the days; the interval is not used.
                        frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly,days);
                    }
                }

            }

        }

        return frequencyDesc;
    }

    /**
     * Same branching as getRepeatMeetFrequencyDescription, but every branch uses the resources
     * suffixed _flow.
     */
    public static String getRepeatMeetFrequencyDescriptionForFlow(RepeatEntity repeatEntity) {
        String frequencyDesc = "";

        if(repeatEntity != null){
            if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY){
                if(repeatEntity.getInterval() <= 1){
                    frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily_flow);
                }else{
                    frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days_flow,
                            repeatEntity.getInterval());
                }

            }else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY || repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY){
                String days = repeatEntity.getSelectDays().toString();
                days = days.substring(1,days.length()-1);
                days = days.replaceAll(",", ", ");
                if(repeatEntity.getSelectDays().size() > 0){
                    if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY){
                        if(repeatEntity.getInterval() <= 1){
                            frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days_flow,days);
                        }else{
                            frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days_flow,
                                    String.valueOf(repeatEntity.getInterval()),days);
                        }
                    }else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY){
                        frequencyDesc = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly_flow,days);
                    }
                }

            }

        }

        return frequencyDesc;
    }

    /**
     * Returns the other participant of a meet with exactly two members.
     * @param binder the meet
     * @return the other member, or null if there is none
     */
    public static BinderMember getSecondParticipant(UserBinder binder) {
        if (binder != null && binder.isMeet() && binder.getMemberCount() == 2) {
            for (BinderMember member : binder.getInnerBinder().getMembers()) {
                if (!member.isMyself() && !member.isTeam()) {
                    return member;
                }
            }
        }

        return null;
    }

    /**
     * Keeps only the characters that Character.isDigit accepts, so "123 456 789" becomes
     * "123456789"; this undoes the spacing added by formatSessionNumber.
     */
    public static String getSessionNumber(Editable editable) {
        StringBuffer sb = new StringBuffer();
        int len = editable.length();
        for (int i = 0; i < len; ++i) {
            char c = editable.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Ongoing and upcoming meets sort by the scheduled-first start and past meets by the
     * actual-first start. The meet must not be null, because isMeetStarted is called on it
     * directly.
     */
    public static long getSortMeetStartTime(UserBinder meet) {
        return meet.isMeetStarted() || isFutureMeet(meet) ? getMeetStartTime(meet) : getMeetRealStartTime(meet);
    }

    public static String getTodoActivityDescription(BinderFeed feed) {
        String desc = "";
        // Feed types not listed below leave the description as "".
        switch (feed.getType()) {
            case 600:
            case 601:
                desc = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;
            case 602:
                desc = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;
            case 603:
                desc = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;
            // An empty affected-actor name means the assignee was removed; otherwise the name
            // fills the assigned-to text.
            case 604: {
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                if (StringUtils.isEmpty(assigneeName)) {
                    desc = ApplicationDelegate.getString(R.string.removed_the_assignee);
                } else {
                    desc = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
                }
            }
            break;
            case 606:
                desc = feed.isTodoAttachmentDeleted() ? ApplicationDelegate.getString(R.string.deleted_an_attachment) :
                        ApplicationDelegate.getString(R.string.added_an_attachment);
                break;
            case 607: {
                BinderTodo todo = feed.getActivityTodo();
                if (todo != null) {
                    desc = todo.getDueDate() == 0 ? ApplicationDelegate.getString(R.string.due_date_was_removed) :
                            ApplicationDelegate.getString(R.string.set_due_date,
                                    AndroidUtils.formatDueDate(todo.getDueDate()));
                }
            }
            break;
            case 608:
                desc = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;
            case 609:
                desc = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
        }

        return desc;
    }

    /**
     * Creates a fresh interactor for each lookup; the result reaches the caller only through the
     * callback.
     */
    public static void getUserBinderFromBinderId(String binderId, final Interactor.Callback<UserBinder> callback){
        UserBindersInteractorImpl binderInteractor = new UserBindersInteractorImpl();
        binderInteractor.queryBinder(binderId, callback);
    }

    /**
     * True when some member flagged isOrg carries a team whose id equals ID. A null binder or an
     * empty ID gives false, and the binder's inner binder must not be null.
     */
    public static boolean haveOrgMemberWithID(UserBinder binder, String ID) {
        boolean haveMember = false;

        if (binder != null && !StringUtils.isEmpty(ID)) {
            List<BinderMember> members = binder.getInnerBinder().getMembers();
            if (members != null && !members.isEmpty()) {
                for (BinderMember member : members) {
                    if (member != null && member.isOrg() && member.getTeam() != null) {
                        if (StringUtils.equals(member.getTeam().getTeamId(), ID)) {
                            haveMember = true;
                            break;
                        }
                    }
                }
            }
        }
        return haveMember;
    }

    /**
     * Same check as haveOrgMemberWithID, but against members flagged isTeam.
     */
    public static boolean haveTeamMemberWithID(UserBinder binder, String userID) {
        boolean haveMember = false;

        if (binder != null && !StringUtils.isEmpty(userID)) {
            List<BinderMember> members = binder.getInnerBinder().getMembers();
            if (members != null && !members.isEmpty()) {
                for (BinderMember member : members) {
                    if (member != null && member.isTeam() && member.getTeam() != null) {
                        if (StringUtils.equals(member.getTeam().getTeamId(), userID)) {
                            haveMember = true;
                            break;
                        }
                    }
                }
            }
        }
        return haveMember;
    }

    /**
     * True when every invitee matches some member and every member, apart from the current user's
     * personal entry and bots, matches some invitee. Either list being null counts as unchanged
     * and gives true. Only presence is checked, so a list holding A twice and a list holding A
     * once are treated as the same.
     */
    public static boolean isBinderMembersSameAsInvitees(List<BinderMember> oldMemberList, List<ContactInfo<?>> contactInfoList) {
        if (oldMemberList == null || contactInfoList == null) {
            return true;
        }

        for (ContactInfo<?> contactInfo : contactInfoList) {
            if (!exist(oldMemberList, contactInfo)) {
                return false;
            }
        }

        for (BinderMember member : oldMemberList) {
            if ((!member.isTeam() && member.isMyself())
                    || member.isBot()) {
                continue; //Ignore check myself && bots
            }

            if (!exist(contactInfoList, member)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the domain URL parses with a non-empty host, the path contains the domain string,
     * and the path has exactly three segments with the first one equal to "room". A malformed
     * domain is printed and gives false.
     */
    public static boolean isCustomPersonalUrl(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();

        if (bizServerFactory != null) {
            String domain = bizServerFactory.getProvider().getDomainUrl();
            if (!TextUtils.isEmpty(domain)) {
                URL urlDomain = null;
                try {
                    urlDomain = new URL(domain);
                    if (!StringUtils.isEmpty(urlDomain.getHost())) {
                        Uri uri = Uri.parse(path);
                        List<String> segs = uri.getPathSegments();
                        if ((path.indexOf(domain) != -1) && (segs != null && (segs.size() == 3 && (segs.get(0)).equals("room")))) {
                            return true;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


    /**
     * Both meets must be recurring. They are treated as the same occurrence when they are the same
     * instance, or share a non-empty binder id and have identical scheduled start and end times.
     */
    public static boolean isFirstMeetOfRecurringMeet(UserBinder meet, UserBinder compareMeet) {
        boolean result = false;
        if (meet != null && compareMeet != null && meet.isRecurringMeet() && compareMeet.isRecurringMeet()) {
            if (meet == compareMeet) {//compare address
                result = true;
            } else {
                if (!StringUtils.isEmpty(meet.getBinderId())
                        && !StringUtils.isEmpty(compareMeet.getBinderId())
                        && meet.getBinderId().equals(compareMeet.getBinderId())
                        && meet.getScheduledStartTime() == compareMeet.getScheduledStartTime()
                        && meet.getScheduledEndTime() == compareMeet.getScheduledEndTime()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A meet counts as future while its scheduled end is strictly later than now. A scheduled end
     * of 0 is the epoch and therefore never counts, and an ended recurring meet never counts
     * either.
     */
    public static boolean isFutureMeet(UserBinder meet) {
        if (meet == null) return false;
        // Ended recurring meet is not a future meet
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            return false;
        }
        // If end time > now, it's a future meet.
        long endTime = meet.getScheduledEndTime();
        Date endDate = new Date(endTime);
        Date now = new Date();
        return endDate.compareTo(now) > 0;
    }

    public static boolean isMeetLink(final String strTargetUrl) {
        if (TextUtils.isEmpty(strTargetUrl)) {
            return false;
        }

        Log.d(logTag, "isMeetLink(), strTargetUrl={}", strTargetUrl);
        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();

        if (bizServerFactory != null) {
            String strDomain = bizServerFactory.getProvider().getDomainUrl();
            Log.d(logTag, "isMeetLink(), strDomain={}", strDomain);
            if (!TextUtils.isEmpty(strDomain)) {
                URL urlDomain = null;
                try {
                    urlDomain = new URL(strDomain);
                    // The pattern is the domain host followed by '/' and exactly nine digits at
                    // the end of the string. find() lets anything come before the host, while a
                    // tenth digit after the slash prevents a match.
                    String meetFilter = urlDomain.getHost() + "/[0-9]{9}$";

                    Pattern pattern = Pattern.compile(meetFilter);
                    Matcher matcher = pattern.matcher(strTargetUrl);

                    if (matcher.find()) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    // An unparseable domain is treated as "not a meet link".
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Distinct instances match only when both getId and getObjectId are equal. The first meet's
     * ids must not be null.
     */
    public static boolean isSameMeet(UserBinder meet, UserBinder compareMeet) {
        boolean result = false;
        if (compareMeet != null && meet != null) {
            if (meet == compareMeet) {//compare address
                result = true;
            } else {
                if (meet.getId().equals(compareMeet.getId()) && meet.getObjectId().equals(compareMeet.getObjectId())) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Distinct instances match only when both binder ids are non-empty and equal; any empty id
     * gives false.
     */
    public static boolean isSameUserBinder(UserBinder ub1, UserBinder ub2) {
        if (ub2 != null && ub1 != null) {
            if (ub1 == ub2) {
                // same address, they are the same binder
                return true;
            } else {
                if (!StringUtils.isEmpty(ub1.getBinderId()) && !StringUtils.isEmpty(ub2.getBinderId())) {
                    return ub1.getBinderId().equals(ub2.getBinderId());
                }
            }
        }

        return false;
    }

    /**
     * Mirror of the other exist overload: matches a contact against a member list with the same
     * email, then user or team id, then entity id order, again comparing only the first key
     * present on both sides. A null contact gives false.
     */
    public static boolean exist(List<BinderMember> oldMemberList, ContactInfo<?> info) {
        if (info == null)
            return false;
        int count = oldMemberList.size();

        String email = info.getEmail();
        String userId = info.getUserId();
        String id = null;
        if (info.getUserObject() instanceof EntityBase) {
            id = ((EntityBase)info.getUserObject()).getId();
        }

        for (int i = 0; i < count; i++) {
            BinderMember member = oldMemberList.get(i);
            if (member == null) {
                continue;
            }

            String email2 = member.getEmail();
            String userId2 = member.getUserId();
            if (member.isTeam()) {
                userId2 = member.getTeam().getTeamId();
            }
            String id2 = member.getId();

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(email2)) {
                if (TextUtils.equals(email, email2))
                    return true;
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId2)) {
                if (TextUtils.equals(userId, userId2))
                    return true;
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id2)) {
                if (TextUtils.equals(id, id2))
                    return true;
            }
        }

        return false;
    }

    /**
     * Reformats a typed session number in place into 3-3-rest groups, for example "12 34 5678"
     * into "123 456 78". Text of three characters or fewer is left alone. Any character other than
     * a digit, a space or a leading '+' restores the text that was there on entry.
     */
    public static void formatSessionNumber(Editable text) {
        final int STATE_IDLE = 1;
        final int STATE_PLUS = 2;
        final int STATE_DIGIT = 3;
        final int STATE_SPACE = 4;

        int len = text.length();
        if (len <= 3)
            return;

        // Captured before the spaces are removed, so each restore path below writes back what the
        // user had typed.
        CharSequence source = text.subSequence(0, len);

        // All spaces are removed first, so the grouping is worked out on digits only.
        removeSpaces(text);

        //try to format the number
        len = text.length();

        //1 + 3 + 3 + 4
        int[] spaceIndexes = new int[3];
        int spaceIndexCount = 0;

        int digitCount = 0;
        int state = STATE_IDLE;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);

            switch (c) {
                case '+':
                    // A '+' is allowed only at the first position, and a digit directly after it
                    // also restores the text, so the loop below never completes for input that
                    // holds a '+'.
                    if (i != 0) {
                        text.replace(0, len, source);
                        return;
                    }
                    state = STATE_PLUS;
                    break;
                case ' ':
                    state = STATE_SPACE;
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    //a digit directly after '+' -> invalid
                    if (state == STATE_PLUS) {
                        text.replace(0, len, source);
                        return;
                    }
                    if (state == STATE_DIGIT) {
                        spaceIndexes[spaceIndexCount++] = i;
                    }
                    else if (state != STATE_SPACE) {
                        // Records the index of the fourth and seventh digit as points where a
                        // space goes, so at most two positions are filled.
                        if (digitCount == 3 || digitCount == 6) {
                            spaceIndexes[spaceIndexCount++] = i;
                        }
                    }
                    state = STATE_IDLE;
                    ++digitCount;
                    break;
                default:
                    //invalid char
                    text.replace(0, len, source);
                    return;
            }
        }

        //format
        for (int i = 0; i < spaceIndexCount; i++) {
            // Each earlier insertion shifts later positions right by one. For "123456789" the
            // recorded positions 3 and 6 become 3 and 7, giving "123 456 789".
            int index = spaceIndexes[i] + i;
            text.replace(index, index, " ");
        }

        //remove the trailing spaces
        len = text.length();
        // Drops any spaces left at the end so the text never ends in a separator.
        while (len > 0) {
            if (text.charAt(len - 1) != ' ') {
                break;
            }
            text.delete(len - 1, len);

            --len;
        }
    }

    /**
     * Deletes spaces in place and does not advance after a deletion, so runs of consecutive spaces
     * are all removed.
     */
    private static void removeSpaces(Editable text) {
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == ' ') {
                text.delete(i, i + 1);
                continue;
            }

            ++i;
        }
    }

    /**
     * Approval is not needed when the current user is in the binder as owner or delegate. A null
     * binder, or a user who is not in the binder, needs approval.
     */
    public static boolean requestNeedApproval(BinderObject binderObj) {
        boolean bOwner = false;
        boolean bAdmin = false;
        if (binderObj != null) {
            BinderMember myMember = binderObj.getMyselfInBinder();
            bOwner = myMember != null && myMember.isOwner();
            bAdmin = myMember != null && myMember.isDelegate();
        }
        if (bOwner || bAdmin) {
            return false;
        }
        return true;
    }

    /**
     * Returns the object itself when it is already a BinderMember. A TeamMember is resolved to the
     * binder's team entry whose team id equals its team id. Any other input, or no match, gives
     * null.
     */
    public static BinderMember toBinderMember(BinderObject binder, UserObject userObject) {
        if (userObject instanceof BinderMember)
            return (BinderMember) userObject;
        if (binder != null && userObject instanceof TeamMember) {
            List<BinderMember> members = binder.getMembers();
            if (members != null) {
                for (BinderMember member : members) {
                    if (member != null && member.isTeam()) {
                        UserTeam t = member.getTeam();
                        if (t != null && StringUtils.equals(t.getTeamId(), ((TeamMember) userObject).getTeamId())) {
                            return member;
                        }
                    }
                }
            }
        }
        return null;
    }
}
