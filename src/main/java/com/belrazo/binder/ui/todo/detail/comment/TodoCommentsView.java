/*
 * Declares what the comments presenter calls on its view: show the full activity list and supply
 * the people offered for mentions.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoCommentsView extends MvpView {
    void showActivities(final List<BinderFeed> feeds);


    void setMentionedMemberList(List<BinderMember> mentionedMemberList);
}
