/*
 * Base list adapter over SessionRoster entries for meeting participants, with newView and bindView
 * left as stubs for subclasses. It finds rosters with linear scans by participant id or SSRC, maps
 * a roster's audio channel and mute state to a drawable, and sorts the list with a fixed
 * precedence: myself, then host, then presenter, then name. It also keeps a meet-locked flag for
 * subclasses and callers to read.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

import java.util.Comparator;

public abstract class AbsParticipantAdapter extends EnhancedArrayAdapter<SessionRoster> {
    /**
     * Same value that getVoipResIdByRoster returns when no icon applies.
     */
    public final static int INVALID_RESOURCE = -1;
    /**
     * Shared by every adapter instance; it only delegates to compareRosters.
     */
    private static Comparator<SessionRoster> rosterComparator = (r1, r2) -> compareRosters(r1, r2);

    public boolean mMeetIsLocked = false;

    public AbsParticipantAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {

    }

    /**
     * Determines whether the supplied participant is exist or not.
     */
    public boolean exist(SessionRoster roster) {
        // Relies on getPosition returning -1 for an item not in the list.
        return super.getPosition(roster) != -1;
    }

    /**
     * Returns the first roster whose id matches, or null when none does or the list is empty;
     * participantId must not be null because equals is called on it.
     */
    public SessionRoster getRosterByParticipantId(String participantId) {
        SessionRoster retVal = null;

        int count = super.getCount();

        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && participantId.equals(roster.getParticipantId())) {
                retVal = roster;
                break;
            }
        }

        return retVal;
    }

    /**
     * Same linear first-match scan as the participant-id lookup, comparing SSRC values; returns
     * null when nothing matches.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        SessionRoster retVal = null;

        int count = super.getCount();

        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && ssrc == roster.getSsrc()) {
                retVal = roster;
                break;
            }
        }

        return retVal;
    }

    /**
     * The telephony channel is checked first, so a roster in both channels gets a phone icon;
     * isStateIcon picks between the two drawable sets. The result stays -1 when the roster is in
     * neither channel or its VoIP status is neither Mute nor Unmute.
     */
    protected int getVoipResIdByRoster(SessionRoster roster, boolean isStateIcon) {
        int result = -1;
        if (roster.isInTelephonyChannel()) {
            // in telephony channel
            result = isStateIcon ? R.drawable.phone_state_on : R.drawable.participant_phone_on;
        } else if (roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                // muted
                result = isStateIcon ? R.drawable.audio_state_muted : R.drawable.participant_audio_muted;
            } else if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                // unmuted
                result = isStateIcon ? R.drawable.audio_state_unmuted : R.drawable.participant_audio_on;
            }
        }

        return result;
    }

    /**
     * Each tier decides only when exactly one roster has the flag. Example: r1 is a presenter but
     * not a host and r2 is a host, so the host check returns 1 and r2 sorts first even though r1
     * presents.
     */
    static int compareRosters(SessionRoster r1, SessionRoster r2) {
        if (r1.isMyself() && !r2.isMyself()) {
            return -1;
        }
        if (!r1.isMyself() && r2.isMyself()) {
            return 1;
        }

        if (r1.isHost() && !r2.isHost()) {
            return -1;
        }
        if (!r1.isHost() && r2.isHost()) {
            return 1;
        }

        if (r1.isPresenter() && !r2.isPresenter()) {
            return -1;
        }
        if (!r1.isPresenter() && r2.isPresenter()) {
            return 1;
        }
        // Rosters with a null name sort after named ones and compare equal among themselves.
        String name1 = r1.getName();
        String name2 = r2.getName();
        if (name1 != null && name2 != null)
            return name1.compareTo(name2);
        // if any name is null, order nulls last.
        return name1 == name2 ? 0 : (name1 == null ? 1 : -1);
    }

    public boolean isMeetIsLocked() {
        return mMeetIsLocked;
    }

    public void setMeetIsLocked(boolean meetIsLocked) {
        mMeetIsLocked = meetIsLocked;
    }

    /**
     * Sorts the adapter's items in place, using the shared comparator.
     */
    public void sort() {
        this.sort(rosterComparator);
    }
}
