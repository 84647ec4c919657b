package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

public class TodoImpl implements Todo {

    private static final String TAG = TodoImpl.class.getSimpleName();

    private final AbsTodo absTodo;

    private final User assignee;

    private final long createdTime;

    private final User creator;

    private final boolean completed;

    private final boolean flagged;

    private final String title;

    private final long dueTime;

    public TodoImpl(AbsTodo absTodo) {
        this.absTodo = absTodo;
        // Creator and assignee stay null when the AbsTodo reports none.
        this.creator = absTodo.getCreator() != null
                ? new UserImpl(absTodo.getCreator()) : null;
        this.assignee = absTodo.getAssignee() != null
                ? new UserImpl(absTodo.getAssignee()) : null;
        this.title = absTodo.getName();
        this.dueTime = absTodo.getDueDate();
        this.createdTime = absTodo.getCreatedTime();
        this.flagged = absTodo.isMarked();
        this.completed = absTodo.isCompleted();
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact class is compared, so subclasses are never equal. Equality rests on the
        // wrapped AbsTodo alone, and hashCode is derived from it to match.
        if (obj == null || TodoImpl.class != obj.getClass()) return false;
        TodoImpl other = (TodoImpl) obj;
        return absTodo.equals(other.absTodo);
    }

    @Override
    public int hashCode() {
        return absTodo.hashCode();
    }

    public AbsTodo getAbsTodo() {
        return absTodo;
    }

    @Override
    public User getAssignee() {
        return assignee;
    }

    @Override
    public Chat getChat() {
        UserBinder userBinder = UserBinderUtils.getUserBinder(absTodo.getBinderId());
        if (userBinder != null) {
            return new ChatImpl(userBinder);
        }
        return null;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getCreator() {
        return creator;
    }

    @Override
    public long getDueTime() {
        return dueTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public String toString() {
        return "Todo{" +
                "mCreator=" + creator +
                ", mAssignee=" + assignee +
                ", mTitle='" + title + '\'' +
                ", mDueDate=" + dueTime +
                ", mCreateDate=" + createdTime +
                ", mChat=" + absTodo.getBinderId() +
                ", mFlag=" + flagged +
                ", mCompleted=" + completed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag 0 means BinderTodo and 1 means any other AbsTodo. The tag, id and object id are
        // written in the order createFromParcel reads them.
        if (absTodo instanceof BinderTodo) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
        }
        dest.writeString(absTodo.getId());
        dest.writeString(absTodo.getObjectId());
    }

    public static final Parcelable.Creator<TodoImpl> CREATOR = new Parcelable.Creator<TodoImpl>() {
        @Override
        public TodoImpl createFromParcel(Parcel in) {
            int type = in.readInt();
            String todoId = in.readString();
            String objectId = in.readString();
            AbsTodo absTodo = null;
            // Any tag other than 0 becomes a BinderFlow.
            if (type == 0) {
                absTodo = new BinderTodo();
            } else {
                absTodo = new BinderFlow();
            }
            absTodo.setId(todoId);
            absTodo.setObjectId(objectId);
            // The rebuilt AbsTodo carries only the two ids, so the constructor copies title, times
            // and users from that otherwise new object.
            return new TodoImpl(absTodo);
        }

        @Override
        public TodoImpl[] newArray(int size) {
            return new TodoImpl[size];
        }
    };
}
