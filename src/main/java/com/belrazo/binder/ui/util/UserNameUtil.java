/*
 * Builds display names, first names, initials and pinyin sort keys from users, binder members,
 * feeds and roster entries. Each name getter walks a fallback chain of fields and takes the first
 * non-empty one. Team members are handled specially in some getters. Initials take the first
 * character of the first and last names, and Chinese characters are turned into pinyin through one
 * shared output format set up in the static block.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

public class UserNameUtil {
    /**
     * Tag used for the Log warnings below.
     */
    private final static String TAG = UserNameUtil.class.getSimpleName();

    /**
     * Covers the common CJK ideograph range. It is used with find(), so it succeeds when at least
     * one ideograph appears anywhere in the input.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\\u4E00-\\u9FA5]+");
    /**
     * Matches ASCII A–Z only. Callers upper-case first, so ASCII lowercase letters pass too, but
     * accented letters do not.
     */
    private static Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]");
    private final static Pattern DIGIT_PATTERN = Pattern.compile("[0-9]");
    /**
     * Shared by all pinyin conversions; it is configured once in the static block and not changed
     * afterwards.
     */
    private static HanyuPinyinOutputFormat pinyinOutputFormat = new HanyuPinyinOutputFormat();

    static {
        pinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Readings come back lowercase and without tones, with ü written as v.
        pinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private UserNameUtil() {
    }

    public static boolean isStartWithChinese(String displayText) {
        if (StringUtils.isEmpty(displayText)) {
            return false;
        }
        // A string of only spaces passes the empty check but is empty after trim, so the label is
        // empty and does not match.
        String label = StringUtils.left(displayText.trim(), 1);
        // Only the first non-blank character is tested, so "Anna 王" returns false.
        if (label.matches("[\\u4E00-\\u9FA5]+")) {
            return true;
        }
        return false;
    }

    public static boolean isChineseString(String displayText) {
        // Any ideograph anywhere gives true, so "abc王" is true. A null argument makes
        // Pattern.matcher throw NullPointerException.
        Matcher chineseMatcher = CHINESE_PATTERN.matcher(displayText);
        if (chineseMatcher.find()) {
            return true;
        }
        return false;
    }

    public static String getActorFirstName(UserObject actor) {
        if (actor == null) {
            return "";
        }
        // Team members return the team name directly and skip the empty-string fallback below.
        if (actor instanceof BinderMember) {
            if (((BinderMember)actor).isTeam()) {
                return ((BinderMember)actor).getTeamName();
            }
        }

        // Fallback order is first name, last name, name, then email; the first non-empty value
        // wins.
        String firstName = actor.getFirstName();
        if (StringUtils.isEmpty(firstName)) {
            firstName = actor.getLastName();
        }
        if (StringUtils.isEmpty(firstName)) {
            firstName = actor.getName();
        }
        if (StringUtils.isEmpty(firstName)) {
            firstName = actor.getEmail();
        }
        if (StringUtils.isEmpty(firstName)) {
            return "";
        }
        return firstName;
    }

    /**
     * For teams this overload returns the team name; otherwise the cast below selects the
     * UserObject overload instead of calling this method again.
     */
    public static String getActorFullName(BinderMember binderMember) {
        if (binderMember == null) {
            return "";
        }
        if (binderMember.isTeam()) {
            return binderMember.getTeamName();
        } else {
            return getActorFullName((UserObject)binderMember);
        }
    }

    public static String getActorFullName(UserObject actor) {
        if (actor == null) {
            return "";
        }
        // Prefers the full name over the first and last names, the reverse of getActorFirstName;
        // if every field is empty the result is "".
        String displayName = actor.getName();
        if (StringUtils.isEmpty(displayName)) {
            displayName = actor.getFirstName();
        }
        if (StringUtils.isEmpty(displayName)) {
            displayName = actor.getLastName();
        }
        if (StringUtils.isEmpty(displayName)) {
            displayName = actor.getEmail();
        }
        return displayName == null ? "" : displayName;
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        if (feed == null) {
            Log.w(TAG, "getActorFullNameFromFeed: no feed object!");
            return "";
        }
        BinderMember actor = feed.getActor();
        if (actor != null) {
            // The cast picks the UserObject overload, so a team actor in a feed is named by its
            // personal fields, not its team name.
            return getActorFullName((UserObject) actor);
        }
        Log.w(TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
        return "";
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        String bindBy = "";
        // Returns "" when there is no feed or no affected user.
        if (feed != null && feed.getEffectedUser() != null) {
            bindBy = getActorFullName(feed.getEffectedUser());
        }
        return bindBy;
    }

    public static String getDisplayName(BinderMember binderMember) {
        if (binderMember == null) {
            return "";
        }
        String displayName = "";
        // Orgs as well as teams show the team name; other members show their name, then their
        // email, then "".
        if (binderMember.isTeam() || binderMember.isOrg()) {
            displayName = binderMember.getTeamName();
        } else {
            displayName = binderMember.getName();
            if (StringUtils.isEmpty(displayName)) {
                displayName = binderMember.getEmail();
            }
            if (StringUtils.isEmpty(displayName)) {
                displayName = "";
            }
        }
        return displayName;
    }

    public static String getDisplayName(UserObject actor) {
        if (actor == null) {
            return "";
        }
        // BinderMember instances are delegated, so the team and org rule above applies to them
        // too.
        if (actor instanceof BinderMember) {
            return getDisplayName((BinderMember)actor);
        }
        String displayName = actor.getName();
        if (StringUtils.isEmpty(displayName)) {
            displayName = actor.getEmail();
        }
        if (StringUtils.isEmpty(displayName)) {
            displayName = "";
        }
        return displayName;
    }

    /**
     * Same chain as getActorFirstName, but with no team check and no email fallback.
     */
    public static String getFirstName(UserObject actor) {
        if (actor == null) {
            return "";
        }
        String firstName = actor.getFirstName();
        if (StringUtils.isEmpty(firstName)) {
            firstName = actor.getLastName();
        }
        if (StringUtils.isEmpty(firstName)) {
            firstName = actor.getName();
        }
        if (StringUtils.isEmpty(firstName)) {
            return "";
        }
        return firstName;
    }

    public static String getFirstName(SessionRoster roster) {
        if (roster == null) {
            return "";
        }
        String firstName = roster.getFirstName();
        if (StringUtils.isEmpty(firstName)) {
            firstName = roster.getLastName();
        }
        if (StringUtils.isEmpty(firstName)) {
            firstName = roster.getName();
        }
        if (StringUtils.isEmpty(firstName)) {
            return "";
        }
        return firstName;
    }

    public static String getInitials(UserObject actor) {
        if (actor == null) {
            return "#";
        }
        String firstName = actor.getFirstName();
        String lastName = actor.getLastName();
        // When both names are empty, the email's first character stands in as the only initial, so
        // an email starting with "bob" gives "B".
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return getInitials(actor.getEmail(), null);
        }
        // Example: first name "anna" and last name "Lee" give "AL"; names that start with symbols
        // give "".
        return getInitials(firstName, lastName);
    }

    public static String getInitials(SessionRoster roster) {
        if (roster == null) {
            return "#";
        }
        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            return getInitials(roster.getEmail(), null);
        }
        return getInitials(firstName, lastName);
    }

    /**
     * Returns the upper-cased first pinyin letter of the first Chinese character, or "#".
     */
    public static String getChineseSortLetters(String chinese) {
        if (StringUtils.isEmpty(chinese)) {
            return "#";
        }

        // The text is trimmed first. Characters that are not ideographs are passed over rather
        // than returned, so "ab" alone ends in "#".
        char[] chineseCharArray = chinese.trim().toCharArray();
        try {
            for (int i = 0; i < chineseCharArray.length; i++) {
                char chin = chineseCharArray[i];

                // Only the first letter is needed, upper-cased
                Matcher chineseMatcher = CHINESE_PATTERN.matcher(Character.toString(chin));
                if (chineseMatcher.find()) { // matched
                    // When a character has several readings, only the first reading returned is
                    // used.
                    String[] pinyinStr = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chin, pinyinOutputFormat);
                    if (pinyinStr != null && pinyinStr.length != 0) {
                        return String.valueOf(Character.toUpperCase(pinyinStr[0].charAt(0)));
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return "#";
    }

    /**
     * Chinese to pinyin
     */
    public static String getSortString(String chinese) {
        // The argument must not be null, or trim() throws. Each ideograph is replaced by its first
        // reading and everything else is copied unchanged, so "Tom王" keeps "Tom" followed by the
        // lowercase reading.
        char[] chineseCharArray = chinese.trim().toCharArray();
        StringBuilder pinyinString = new StringBuilder();

        try {
            for (char aChineseCharArray : chineseCharArray) {
                if (Character.toString(aChineseCharArray).matches("[\\u4E00-\\u9FA5]+")) {

                    String[] pinyinStrings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(
                            aChineseCharArray, pinyinOutputFormat);
                    if (pinyinStrings != null && pinyinStrings.length != 0) {
                        pinyinString.append(pinyinStrings[0]);
                    }
                } else {
                    pinyinString.append(aChineseCharArray);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If conversion fails, the string built up to that point is returned.
            e.printStackTrace();
        }
        return pinyinString.toString();
    }

    /**
     * Takes one upper-cased character from each name. ASCII letters and digits are kept, an
     * ideograph becomes its pinyin initial and anything else is dropped, so "_x" with a null last
     * name gives "".
     */
    public static String getInitials(String firstName, String last) {
        StringBuilder initals = new StringBuilder();
        if (!StringUtils.isEmpty(firstName)) {
            String firstSpell = firstName.substring(0, 1).toUpperCase();
            if (UPPERCASE_PATTERN.matcher(firstSpell).find()) {
                initals.append(firstSpell);
            } else if (CHINESE_PATTERN.matcher(firstSpell).find()) {
                initals.append(getChineseSortLetters(firstSpell));
            } else if (DIGIT_PATTERN.matcher(firstSpell).find()) {
                initals.append(firstSpell);
            }
        }

        if (!StringUtils.isEmpty(last)) {
            String lastSpell = last.substring(0, 1).toUpperCase();
            if (UPPERCASE_PATTERN.matcher(lastSpell).find()) {
                initals.append(lastSpell);
            } else if (CHINESE_PATTERN.matcher(lastSpell).find()) {
                initals.append(getChineseSortLetters(lastSpell));
            } else if (DIGIT_PATTERN.matcher(lastSpell).find()) {
                initals.append(lastSpell);
            }
        }
        return initals.toString();

    }
}
