/*
 * Highlights mentions of the current user in a piece of text: it finds every occurrence of "@"
 * followed by the user's getName() value, getFirstName() value or the name of any of the user's
 * teams, and marks each with a background span in the branding color and a white foreground span.
 * Matches are collected first as start and end offsets in two parallel lists, then the spans are
 * applied in one pass to the same builder, which is returned.
 */
package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class MentionMeUtil {

    public static SpannableStringBuilder wrapText(CharSequence text){
        return wrapText(new SpannableStringBuilder(text));
    }

    /**
     * Changes and returns the given builder itself; each search runs over a fresh copy of its
     * text.
     */
    public static SpannableStringBuilder wrapText(SpannableStringBuilder ssb) {
        ArrayList<Integer> sList = new ArrayList<>();
        ArrayList<Integer> eList = new ArrayList<>();
        int mentionCount = 0;

        String str = ssb.toString();
        int index = 0;
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();

        String subStr = "@"+me.getName();
        int finalIndex = 0;
        // finalIndex holds the offset of str within the original text; for "a @Bob b @Bob" with
        // "@Bob", the first pass records 2 to 6 and the second records 3+6=9 to 13.
        while(str.contains(subStr)) {
            index = str.indexOf(subStr);
            sList.add(index + finalIndex);
            index = index + subStr.length();
            finalIndex = finalIndex + index;
            eList.add(finalIndex);
            mentionCount++;
            str = str.substring(index);
        }

        str = ssb.toString();
        // Searched independently of the name pattern, so text matching both, such as the first
        // name being a prefix of the name, gets two overlapping span pairs.
        subStr = "@"+me.getFirstName();
        finalIndex = 0;
        while(str.contains(subStr)) {
            index = str.indexOf(subStr);
            sList.add(index + finalIndex);

            index = index + subStr.length();
            finalIndex = finalIndex + index;
            eList.add(finalIndex);
            mentionCount++;
            str = str.substring(index);
        }

        List<UserTeam> teams = me.getTeams();
        // Each team name is searched over the whole text again, starting from offset 0.
        for (UserTeam team : teams) {
            str = ssb.toString();
            finalIndex = 0;
            subStr = "@" + team.getName();
            while (str.contains(subStr)) {
                index = str.indexOf(subStr);
                sList.add(index + finalIndex);

                index = index + subStr.length();
                finalIndex = finalIndex + index;
                eList.add(finalIndex);
                mentionCount++;
                str = str.substring(index);
            }
        }

        // sList and eList grow in step, one entry per match, so index i gives the start and end of
        // the same mention.
        for (int i = 0; i < mentionCount; i++){
            ssb.setSpan(new BackgroundColorSpan(OrgBranding.getInstance().getBrandingColor()),
                    sList.get(i), eList.get(i),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.white)),
                    sList.get(i), eList.get(i),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
