package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a meet as a grid of tiles, shown in the meet's control area when the meet
 * is not a one-to-one call. It follows the roster events of the meet; a tap on it is passed to
 * the OnSingleTapListener (the meet screen shows or hides its bars).
 */
public class ParticipantGridFragment extends Fragment {

    public interface OnSingleTapListener {
        void onSingleTapConfirmed();
    }

    private OnSingleTapListener onSingleTapListener;
    private final ParticipantsGridAdapter adapter = new ParticipantsGridAdapter();

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_participant_grid, container, false);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        grid.setAdapter(adapter);
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
        grid.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
        return grid;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MxMeetBusProvider.register(this);
        refresh();
    }

    @Override
    public void onDestroyView() {
        MxMeetBusProvider.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        refresh();
    }

    private void refresh() {
        List<SessionRoster> rosters = new ArrayList<>();
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof SessionRoster) {
                    rosters.add((SessionRoster) p);
                }
            }
        }
        adapter.setRosters(rosters);
    }
}
