/*
 * Reads comment text with empty-string fallbacks and reports whether a non-null comment has media.
 * It also collects the distinct commenters of a list, using a membership check that matches by
 * object identity or user id.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;

import java.util.ArrayList;
import java.util.List;

public class BinderCommentUtil {

	public static String getNormalComment(BinderComment comment) {
		String content = comment.getText();
		return (TextUtils.isEmpty(content) ? "" : content);

	}

	/**
	 * Rich text wins when present; otherwise plain text is used, and a comment with neither gives
	 * an empty string rather than null.
	 */
	public static String getComment(BinderComment comment) {
		String content = (TextUtils.isEmpty(comment.getRichText()) ? comment
				.getText() : comment.getRichText());
		return (TextUtils.isEmpty(content) ? "" : content);
	}

	public static boolean isAudioComment(BinderComment comment) {
		return comment != null && comment.hasMedia();
	}

	/**
	 * Keeps first-seen order, and a commenter whose user id matches an earlier one is skipped.
	 */
	public static List<BinderMember> getCommenters(List<BinderComment> comments) {
		List<BinderMember> members = new ArrayList<>();
		if (comments != null) {
			for (BinderComment comment : comments) {
				BinderMember member = comment.getCommenter();
				if (!isMemberContains(members, member)) {
					members.add(member);
				}
			}
		}
		return members;
	}

	/**
	 * A null list or member gives false. TextUtils.equals treats two null ids as equal, so members
	 * without ids match each other.
	 */
	public static boolean isMemberContains(List<BinderMember> members,
			BinderMember member) {
		if (members != null && member != null) {
			for (UserObject tm : members) {
				if (tm == member
						|| TextUtils.equals(tm.getUserId(), member.getUserId())) {
					return true;
				}
			}
		}
		return false;
	}

}
