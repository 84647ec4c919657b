package com.belrazo.binder.ui.meet.participant;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the participant grid: one per roster in the meet, each with its name, and last,
 * where the meet offers invitations, the invite tile (INVITE_BUTTON), which stands for no one.
 */
public class ParticipantsGridAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final SessionRoster INVITE_BUTTON = new SessionRoster(null, null, null);

    private final List<SessionRoster> rosters = new ArrayList<>();

    public void setRosters(List<SessionRoster> list) {
        rosters.clear();
        rosters.addAll(list);
        // Offered as the meet's other Invite entries are: to the host where invitations are on, to
        // attendees where they may invite too.
        if (LiveMeetManager.getInst().isHost() ? MXUIFeatureConfig.hasInviteParticipant()
                : MXUIFeatureConfig.hasInviteForAttendee()) {
            rosters.add(INVITE_BUTTON);
        }
        notifyDataSetChanged();
    }

    public SessionRoster getItem(int position) {
        return rosters.get(position);
    }

    @Override
    public int getItemCount() {
        return rosters.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_participant_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        SessionRoster roster = rosters.get(position);
        if (roster == INVITE_BUTTON) {
            holder.setText(R.id.tv_name, R.string.Invite);
        } else {
            holder.setText(R.id.tv_name, roster.getName());
        }
    }
}
