/*
 * Builds flow UI pieces for binder feeds: it renders one transaction step as an assignee row
 * inside a container, and turns feed records into short localized status or activity strings.
 * addTransStepView reads the container child at pos - 1 as the previous step's row, so rows must
 * be added in position order to a container that holds only step rows. A shared AtomicInteger,
 * which must start at Integer.MIN_VALUE, carries the order number of the first unclicked step from
 * one call to the next. getTransFeedContent and getOperationInfo are independent lookups that
 * switch on the feed's numeric type and fill a string resource, returning an empty string or null
 * when no case matches.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers with no fields, so all state between calls lives in the arguments the
 * caller passes in.
 */
public class BinderFlowUtil {
    /**
     * Inflates one row and fills in avatar, name and time, then takes one of two paths: if the
     * step has an action log it shows the clicked result, otherwise it shows up to two action
     * buttons. A timeTextColor or nameTextColor of 0 keeps the layout's default, and showClickTs
     * moves the click time from the name line into its own view.
     */
    public static void addTransStepView(Context context, ViewGroup container, ActionListener<TransactionData> actionListener, BinderTransaction trans, BinderTransaction.Step step, AtomicInteger currentOrder, int pos, int totalCount, int timeTextColor, int nameTextColor, boolean showClickTs) {
        // Inflated with no parent, so the row is not attached until the end, and only when
        // container is non-null.
        View assignee = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item, null, false);
        MXAvatarImageView avatar = assignee.findViewById(R.id.iv_avatar);
        NameAndTimeTextView nameAndTime = assignee.findViewById(R.id.tv_actor_name);
        // When showClickTs is false this stays null, so every later use is null-checked and the
        // click time goes into nameAndTime instead.
        TextView clickTs = showClickTs ? assignee.findViewById(R.id.tv_click_ts) : null;
        View space = assignee.findViewById(R.id.space);
        AppCompatImageView radioView = assignee.findViewById(R.id.radio);
        if (radioView != null) {
            // The disabled state takes the disabled step color and the enabled state takes the
            // branding color, so the later setEnabled(isCurrentStep) call is what switches the
            // radio's tint.
            radioView.setSupportImageTintList(new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            ApplicationDelegate.getColor(R.color.transaction_step_disabled),
                            OrgBranding.getInstance().getBrandingColor()
                    }
            ));
        }
        View progress = assignee.findViewById(R.id.progress);
        if (progress != null) {
            // The connector shows under every row except the last, and is hidden when there is a
            // single step; with totalCount 3, pos 0 and 1 show it and pos 2 hides it.
            progress.setVisibility(totalCount > 1 && pos != totalCount - 1 ? View.VISIBLE : View.GONE);
        }

        // Stays false when the step has no assignee, so an unassigned step can never be acted on.
        boolean isMe = false;
        BinderMember actor = step.getAssignee();
        if (actor != null) {
            isMe = actor.isMyself();
            // The avatar starts enabled here; the unclicked path disables it again when the
            // current user cannot act.
            avatar.setAvatarPicture(actor.getPicture(), UserNameUtil.getInitials(actor));
            avatar.setEnabled(true);
        }
        if (timeTextColor != 0) {
            if (clickTs != null) {
                clickTs.setTextColor(timeTextColor);
            }
            nameAndTime.setTimeTextColor(timeTextColor);
        }
        if (nameTextColor != 0) {
            nameAndTime.setNameTextColor(nameTextColor);
        }
        /**
         * Can act or not logic:
         * 1. If assignee is the current user and current step order equals with trans current order, can act,
         *     else can't act
         * 2. If transaction is not active, can't act
         */
        List<BinderTransaction.ActionLog> logs = step.getActionLogs();
        // Only the most recent log decides the step's state; a null or empty list is treated as
        // not clicked.
        BinderTransaction.ActionLog log = logs != null && logs.size() > 0 ? logs.get(logs.size() - 1) : null;
        JSONArray actions = step.getActions();
        TransactionButton btn1 = assignee.findViewById(R.id.btn_action_1);
        TransactionButton btn2 = assignee.findViewById(R.id.btn_action_2);
        TextView statusView = assignee.findViewById(R.id.tv_status);
        if (log != null) {
            //log exist, means clicked.
            String actionText = null;
            String feedMsg = null;
            if (showClickTs) {
                nameAndTime.setValues(UserNameUtil.getActorFullName(actor), "");
            } else {
                // The formatted click time is appended after a leading space; in showClickTs mode
                // the name line gets an empty time and the time appears only in clickTs.
                nameAndTime.setValues(UserNameUtil.getActorFullName(actor), String.format(" %s", DateFormatUtil.formatTime(log.getClickBtnTime())));
            }
            if (clickTs != null) {
                clickTs.setVisibility(View.VISIBLE);
                clickTs.setText(DateFormatUtil.formatTime(log.getClickBtnTime()));
            }
            // Looks up the action whose id matches the clicked id to get its label and feed
            // message; if none matches, both stay null, and a JSONException ends the search after
            // printing the trace.
            try {
                if (actions != null) {
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject jsn = actions.getJSONObject(i);
                        if (jsn != null && TextUtils.equals(log.getClickBtnId(), jsn.optString("id"))) {
                            actionText = jsn.optString("text");
                            feedMsg = jsn.optString("feed_msg");
                            break;
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                // A non-empty feed_msg wins; otherwise the default template is filled with the
                // actor's first name and the matched action text. optString yields an empty string
                // for a missing key, so isEmpty covers both a missing and a blank message.
                statusView.setText(TextUtils.isEmpty(feedMsg) ? ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, UserNameUtil.getActorFirstName(actor), actionText) : feedMsg);
            }
            // A clicked step offers no further actions, so both buttons are hidden.
            if (btn1 != null) {
                btn1.setVisibility(View.GONE);
            }
            if (btn2 != null) {
                btn2.setVisibility(View.GONE);
            }
            if (radioView != null) {
                radioView.setVisibility(totalCount > 1 ? View.VISIBLE : View.GONE);
                // The selected state marks the step as done, while the enabled state is left as
                // the layout set it.
                radioView.setSelected(true);
                if (space != null) {
                    // The spacer follows the radio's visibility so rows with and without the radio
                    // keep their column alignment.
                    space.setVisibility(radioView.getVisibility());
                }
            }
            // Colors the connector under the previous row with the branding color, so the line
            // leading into a clicked step is drawn as filled; pos 0 has no previous row and is
            // skipped.
            if (pos > 0 && pos < totalCount && container != null) {
                View preStepView = container.getChildAt(pos - 1);
                if (preStepView != null) {
                    View preProgress = preStepView.findViewById(R.id.progress);
                    if (preProgress != null) {
                        preProgress.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                    }
                }
            }
        } else {
            nameAndTime.setValues(UserNameUtil.getActorFullName(actor), "");
            if (clickTs != null) {
                clickTs.setVisibility(View.GONE);
            }
            // The first unclicked step to arrive claims the current order. With steps ordered 1
            // (clicked), 2 and 3, step 2 sets the value to 2 and step 3 then compares 2 with 3 and
            // is not current. Every later unclicked step that shares order 2 also counts as
            // current.
            if (currentOrder.get() == Integer.MIN_VALUE) {
                currentOrder.set(step.getOrderNumber());
            }
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
            // When the transaction is inactive no step is current, so every button is disabled and
            // every radio uses the disabled tint.
            boolean isCurrentStep = trans.isActive() && currentOrder.get() == step.getOrderNumber();
            boolean isCanAct = isMe && isCurrentStep;
            if (!isCanAct) {
                // Overrides any nameTextColor applied earlier, so a caller-supplied name color
                // only survives on steps the user can act on.
                nameAndTime.setNameTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
                avatar.setEnabled(false);
            }
            if (radioView != null) {
                radioView.setVisibility(totalCount > 1 ? View.VISIBLE : View.GONE);
                // Enabled tracks whether the step is current, not whether this user may act, so
                // another member's current step still shows the branding tint.
                radioView.setEnabled(isCurrentStep);
                radioView.setSelected(false);
                if (space != null) {
                    space.setVisibility(radioView.getVisibility());
                }
            }
            if (pos > 0 && pos < totalCount && container != null) {
                View preStepView = container.getChildAt(pos - 1);
                if (preStepView != null) {
                    View preProgress = preStepView.findViewById(R.id.progress);
                    if (preProgress != null) {
                        // The connector into the current step takes the branding color and
                        // connectors into later steps take the neutral color.
                        preProgress.setBackgroundColor(isCurrentStep ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.mxCommon5));
                    }
                }
            }
            if (btn1 != null) {
                JSONObject jsn = null;
                try {
                    // The first action feeds btn1 and the second feeds btn2; any actions after the
                    // second are not shown.
                    jsn = actions != null && actions.length() > 0 ? actions.getJSONObject(0) : null;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // A missing action hides the button, yet its tag and listener are still set below.
                btn1.setVisibility(jsn != null ? View.VISIBLE : View.GONE);
                if (jsn != null) {
                    btn1.setUIStyle(jsn.optString("style"));
                    btn1.setText(jsn.optString("text"));
                }
                // The tag is the action JSON or null, which replaces any earlier tag on the
                // button.
                btn1.setTag(jsn);
                // A visible button stays disabled unless the step is current and assigned to this
                // user.
                btn1.setEnabled(isCanAct);
                // Captured for the listener; optString gives an empty string for a missing key,
                // and both values are null when there is no action.
                final String payload = jsn != null ? jsn.optString("payload") : null;
                final String id = jsn != null ? jsn.optString("id") : null;
                // Clicks wrap the transaction, step, action id and payload into TransactionData
                // and hand it to the listener; with no listener a click does nothing.
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAction(v, MethodWrapper.getTransactionData(trans, step, id, payload));
                        }
                    }
                });
            }
            if (btn2 != null) {
                JSONObject jsn = null;
                try {
                    // Needs at least two actions; otherwise btn2 is hidden, with a null tag and
                    // null id and payload.
                    jsn = actions != null && actions.length() > 1 ? actions.getJSONObject(1) : null;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                btn2.setVisibility(jsn != null ? View.VISIBLE : View.GONE);
                if (jsn != null) {
                    btn2.setUIStyle(jsn.optString("style"));
                    btn2.setText(jsn.optString("text"));
                }
                btn2.setTag(jsn);
                btn2.setEnabled(isCanAct);
                final String payload = jsn != null ? jsn.optString("payload") : null;
                final String id = jsn != null ? jsn.optString("id") : null;
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAction(v, MethodWrapper.getTransactionData(trans, step, id, payload));
                        }
                    }
                });
            }
        }
        // The row is appended last, so it becomes the child that the next call reads at its own
        // pos - 1 when coloring the connector.
        if (container != null) {
            container.addView(assignee);
        }
    }

    /**
     * Only types 1222 and 1225 produce text; every other type yields an empty string, never null.
     */
    public static String getTransFeedContent(BinderFeed feed) {
        switch (feed.getType()) {
            case 1222: {
                BinderTransaction trans = feed.getTransaction();
                if (trans != null) {
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    // Text is produced only when the transaction is inactive or has no steps and a
                    // display status is present; an active transaction with steps yields an empty
                    // string.
                    if (!feed.isTransactionActive() || steps == null) {
                        JSONObject jsn = feed.getTransactionDisplayStatus();
                        if (jsn != null) {
                            // The status JSON's text fills the template, and optString gives an
                            // empty string when the key is missing.
                            return ApplicationDelegate.getString(R.string.Transaction_Updated, jsn.optString("text"));
                        }
                    }
                }
                return "";
            }
            case 1225: {
                // This type's text comes entirely from BinderFeedUtil.
                return BinderFeedUtil.getSubmittedFeedMsg(feed);
            }
        }
        return "";
    }

    /**
     * Maps the feed type to a string resource, mostly filled with the actor's full name; types not
     * listed, and unmatched sign statuses, return null.
     */
    public static String getOperationInfo(BinderFeed feed) {
        String info = null;
        // Resolved once before the switch, so it is computed even for cases that do not use it.
        String actor = UserNameUtil.getActorFullNameFromFeed(feed);
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638: {
                info = ApplicationDelegate.getString(R.string.deleted_a_message_, actor);
                break;
            }
            case 230:
                info = ApplicationDelegate.getString(R.string.added_an_annotation, actor);
                break;
            case 240:
                info = ApplicationDelegate.getString(R.string.updated_the_note, actor);
                break;
            case 270:
                info = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actor);
                break;
            case 602:
                info = ApplicationDelegate.getString(R.string.Feed_Todo_Updated, actor);
                break;
            case 604: {
                UserObject effectUser = feed.getEffectedUser();
                String name = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                // The assigned message needs both an effected user and a non-empty name; if either
                // is missing the removed-assignee message is used.
                if (effectUser != null && !StringUtils.isEmpty(name)) {
                    if (effectUser.isMyself()) {
                        info = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actor);
                    } else {
                        info = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actor, name);
                    }
                } else {
                    info = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actor);
                }
                break;
            }
            case 606: {
                String fileName = BinderReferenceUtil.getFileName(feed.getTodoReference());
                info = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actor, fileName);
                break;
            }
            case 607:
            case 622: {
                long duetime = 0;
                if (feed.getType() == 607) {
                    BinderTodo todo = feed.getActivityTodo();
                    if (todo != null) {
                        duetime = todo.getDueDate();
                    }
                } else {
                    // For type 622 the due date is read directly from getActivityFlow() with no
                    // null check.
                    duetime = feed.getActivityFlow().getDueDate();
                }
                if (duetime == 0) {
                    info = ApplicationDelegate.getString(R.string.removed_the_due_date, actor);
                } else {
                    info = ApplicationDelegate.getString(R.string.set_a_due_date_x, actor, AndroidUtils.formatDueDate(duetime));
                }
                break;
            }
            case 608:
            case 625: {
                info = ApplicationDelegate.getString(R.string.Msg_Completed_Todo, actor);
                break;
            }
            case 609:
            case 626: {
                info = ApplicationDelegate.getString(R.string.Msg_Reopened_Todo, actor);
                break;
            }
            case 610:
            case 623: {
                // This message takes no actor name.
                info = ApplicationDelegate.getString(R.string.flow_activity_due_today);
                break;
            }
            case 624: {
                // A null assignee produces the removed-assignee message; otherwise the text
                // depends on whether the assignee is the current user.
                BinderMember assignee = feed.getActivityFlow().getAssignee();
                if (assignee == null) {
                    info = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actor);
                } else if (assignee.isMyself()) {
                    info = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actor);
                } else {
                    info = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actor, UserNameUtil.getActorFullName(assignee));
                }
                break;
            }
            case 627: {
                info = ApplicationDelegate.getString(R.string.Msg_Enable_Todo_Option, actor);
                break;
            }
            case 628: {
                info = ApplicationDelegate.getString(R.string.Msg_Disable_Todo_Option, actor);
                break;
            }
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                String fileName = FlowReferenceUtil.getFileName(feed.getFlowReference());
                info = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actor, fileName);
                break;
            }
            case 650:
            case 651:
            case 652:
            case 656:
            case 657: {
                info = ApplicationDelegate.getString(R.string.added_a_checklist, actor);
                break;
            }

            case 660:
            case 661:
            case 662:
            case 666:
            case 667: {
                info = ApplicationDelegate.getString(R.string.updated_a_checklist, actor);
                break;
            }

            case 670:
            case 671:
            case 672:
            case 676:
            case 677: {
                info = ApplicationDelegate.getString(R.string.removed_the_checklist, actor);
                break;
            }

            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                info = ApplicationDelegate.getString(R.string.recorded_a_clip, actor);
                break;
            case 780: {
                info = ApplicationDelegate.getString(R.string.edited_todo_title, actor);
                break;
            }
            case 781: {
                info = ApplicationDelegate.getString(R.string.updated_todo_description, actor);
                break;
            }
            case 801: {
                info = ApplicationDelegate.getString(R.string.Msg_Reschedule_in_Flow, actor);
                break;
            }
            case 802: {
                info = ApplicationDelegate.getString(R.string.started_the_meet, actor);
                break;
            }
            case 803: {
                info = ApplicationDelegate.getString(R.string.ended_the_meet, actor);
                break;
            }
            case 804: {
                // This message takes no actor name.
                info = ApplicationDelegate.getString(R.string.Msg_Recording_Ready_in_Flow);
                break;
            }
            case 805: {
                info = ApplicationDelegate.getString(R.string.canceled_the_meet, actor);
                break;
            }
            case 806: {
                info = ApplicationDelegate.getString(R.string.Msg_Rename_Meet, actor);
                break;
            }
            case 1200: {
                // The text depends on the signature file's status; status 0 sets text only when
                // the signee is completed, and any status not listed leaves info null.
                switch (feed.getSignatureFile().getSignStatus()) {
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            // completed by someone
                            info = ApplicationDelegate.getString(R.string.signed_a_file, actor);
                        }
                        break;
                    case 20:
                        info = ApplicationDelegate.getString(R.string.Created_a_document_to_sign);
                        break;
                    case 30:
                        // completed by me or all signees
                        if (feed.isSelfSigned()) {
                            info = ApplicationDelegate.getString(R.string.signed_a_file, actor);
                        } else {
                            info = ApplicationDelegate.getString(R.string.Signature_of_this_document_completed);
                        }
                        break;
                    // This is the last case, so falling out of it needs no break.
                    case 40:
                        info = ApplicationDelegate.getString(R.string.decline_to_sign, actor);
                }
                break;
            }
            case 1201: {
                // The file name comes from the feed's signature file via SignUtils.
                String fileName = SignUtils.getSignatureFileName(feed);
                info = ApplicationDelegate.getString(R.string.deleted, actor, fileName);
                break;
            }
            case 1202:
                info = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actor);
                break;
        }
        // May be null, so callers must handle a missing message.
        return info;
    }
}
