/*
 * Exposes a to-do's creator, assignee, chat, title, completion and flag state, and its created and
 * due times, and can be parcelled.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

public interface Todo extends Parcelable {

    User getCreator();

    String getTitle();

    Chat getChat();

    User getAssignee();

    boolean isCompleted();

    long getCreatedTime();

    long getDueTime();

    boolean isFlagged();
}
