/*
 * Wraps one BinderFeed for display in a feed list and classifies it into a view type. The
 * constructor runs determineType, which maps the feed's numeric type, and for some types its
 * comment, page, signature or meet data, to one of the TYPE_ constants in mType. It also sets
 * progressBar for page, video and VCF feeds. The resource helpers read the wrapped feed's resource
 * id and status codes to report upload and conversion progress. Per-item list state (timestamp
 * flag, tag, attachment expansion, vCard, cached voice comment) lives alongside, and equals and
 * hashCode defer to the wrapped feed.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.sdk.R;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DecoratedFeed
{
    /**
     * Null only for the loading placeholder and for wrappers built from null list elements; the
     * resource and page helpers read it without a null check, so they need a real feed.
     */
    private BinderFeed feed;

    private VCard contactVCard;

    /**
     * Built lazily by getVoiceComment and cleared by it whenever the feed's comment has no media.
     */
    private VoiceComment voiceComment;

    /**
     * Starts at -1, the same value as UNKNOWN, until setTimeStamp stores SHOW_TIMESTAMP (0) or
     * HIDE_TIMESTAMP (1).
     */
    private int timeStampFlag = -1;

    /**
     * view type mapping
     */
    public int mType;

    /**
     * univerisal view type
     */
    public static final int UNKNOWN = -1;

    /**
     * feed time stamp
     */
    public static final int SHOW_TIMESTAMP = 0;

    public static final int HIDE_TIMESTAMP = SHOW_TIMESTAMP + 1;

    /**
     * Opaque caller-owned object; nothing in this class reads it.
     */
    private Object tag = null;

    /**
     * view type for specified data type
     */
    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_AUDIO = 0;

    public static final int TYPE_CHAT = TYPE_AUDIO + 1;

    public static final int TYPE_PAGE_COMMENT = TYPE_CHAT + 1;

    public static final int TYPE_INFO = TYPE_PAGE_COMMENT + 1;

    /**
     * INFO is 3 and VIDEO is 5, so no view type uses the value 4.
     */
    public static final int TYPE_VIDEO = TYPE_INFO + 2;

    public static final int TYPE_ANNOTATION = TYPE_VIDEO + 1;

    public static final int TYPE_BOOKMARK = TYPE_ANNOTATION + 1;

    public static final int TYPE_PAGE = TYPE_BOOKMARK + 1;

    public static final int TYPE_MEET = TYPE_PAGE + 1;

    public static final int TYPE_EMAIL = TYPE_MEET + 1;

    public static final int TYPE_TODO = TYPE_EMAIL + 1;

    public static final int TYPE_WEB_DOC = TYPE_TODO + 1;

    public static final int TYPE_DUMMY_FEED_LOADING = TYPE_WEB_DOC + 1;

    public static final int TYPE_BEGINNING = TYPE_DUMMY_FEED_LOADING + 1;

    public static final int TYPE_PAGE_POSITION_COMMENT = TYPE_BEGINNING + 1;

    public static final int TYPE_UNREAD_MESSAGE_LINE = TYPE_PAGE_POSITION_COMMENT + 1;

    public static final int TYPE_PIN = TYPE_UNREAD_MESSAGE_LINE + 1;

    public static final int TYPE_OPERATION_INFO = TYPE_PIN + 1;

    public static final int TYPE_CALL = TYPE_OPERATION_INFO + 1;

    public static final int TYPE_PENDING_INVITE = TYPE_CALL + 1;

    public static final int TYPE_PENDING_REMOVE = TYPE_PENDING_INVITE + 1;

    public static final int TYPE_SIGN = TYPE_PENDING_REMOVE + 1;

    public static final int TYPE_VIEWTOKEN = TYPE_SIGN + 1;

    public static final int TYPE_FLOW_REPLY = TYPE_VIEWTOKEN + 1;

    public static final int TYPE_TODO_COMMENT = TYPE_FLOW_REPLY + 1;

    /**
     * TYPE_TODO_COMMENT ends the chained values at 25, and these explicit values continue at 26 to
     * 31 in a different source order. Any new constant must avoid all existing values, because
     * view types are compared by value only.
     */
    public static final int TYPE_TRANSACTION = 29;

    public static final int TYPE_UPDATE_NOTE = 26;

    public static final int TYPE_PURE_TODO = 27;

    public static final int TYPE_VCF = 28;

    public static final int TYPE_MISSED_CALL = 30;

    public static final int TYPE_TRANSACTION_UPDATE = 31;

    /**
     * Set only inside determineType, for the video, VCF and plain page cases; wrap(feed, type)
     * replaces mType but keeps this computed flag.
     */
    private boolean progressBar = false;

    /**
     * Stored only while mType is TYPE_EMAIL; the setter forces false for every other type.
     */
    private boolean showingAttachment = false;

    public int getFeedType()
    {
        return mType;
    }

    public DecoratedFeed(BinderFeed feed)
    {
        this.feed = feed;
        determineType();
    }

    /**
     * Looks the comment up again on each call. Without media it clears the cache and returns null;
     * otherwise it wraps the comment once and reuses that wrapper for as long as the comment has
     * media.
     */
    public VoiceComment getVoiceComment()
    {
        BinderComment bc = BinderFeedUtil.getComment(getOriginalFeed());
        if (bc == null || !bc.hasMedia()) {
            voiceComment = null;
            return voiceComment;
        }

        if (voiceComment == null) {
            voiceComment = VoiceComment.wrap(bc);
        }

        return voiceComment;
    }

    public int getOriginalFeedType()
    {
        // Reports 0 when there is no feed, such as for the loading placeholder.
        return feed == null ? 0 : feed.getType();
    }

    public BinderFeed getOriginalFeed()
    {
        return feed;
    }

    /**
     * Starts from UNKNOWN, so a null feed or an unmatched non-meet type keeps that value.
     */
    private void determineType()
    {
        mType = UNKNOWN;

        if (feed == null)
            return;

        switch (feed.getType()) {
            // Flow reply is tested first, so a flow reply that carries media becomes
            // TYPE_FLOW_REPLY, not TYPE_AUDIO.
            case 102:
                if (isFlowReplyFeed()) {
                    mType = TYPE_FLOW_REPLY;
                    break;
                }
                if (hasMediaComment()) {
                    mType = TYPE_AUDIO;
                } else {
                    mType = TYPE_CHAT;
                }
                break;

            case 100:
                // With the enable_chat_beginning flag off, type 100 falls into the group below and
                // becomes TYPE_INFO.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                    mType = TYPE_BEGINNING;
                    break;
                }
                //fall through

            case 101:
            case 104:
            case 250:
            case 270:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 603:
            case 628:
            case 701:
            case 703:
            case 742:
            case 805:
            case 1201:
            case 1202:
            case 1221:
                mType = TYPE_INFO;
                break;

            // Position comments are tested before position comment replies; other page comments
            // become TYPE_PAGE_COMMENT.
            case 260:
                if (feed.isPositionCommentFeed()) {
                    mType = TYPE_PAGE_POSITION_COMMENT;
                } else if (feed.isPositionCommentReplyFeed()) {
                    mType = TYPE_FLOW_REPLY;
                } else {
                    mType = TYPE_PAGE_COMMENT;
                }
                break;

            case 230:
                mType = TYPE_ANNOTATION;
                break;
            case 240:
                mType = TYPE_UPDATE_NOTE;
                break;

            case 300:
                mType = TYPE_EMAIL;
                break;

            case 200:
            case 201:
                // Sub-type 6 wins over everything else. Otherwise the order is playable page, VCF,
                // URL page, web page, and a plain page last. hasUrlPage and hasWebPage only read
                // the page type for feed type 200. So a 201 feed whose first page type is 60 gets
                // the default page type 1 and ends as TYPE_PAGE with a progress bar.
                if (BinderFeedUtil.getFeedPageCreateSubType(feed) == 6) {
                    mType = TYPE_INFO;
                } else {
                    BinderPage page = feed.getFirstPage();
                    if (page != null && page.isPlayable()) {
                        mType = TYPE_VIDEO;
                        // Bookmark and web-doc feeds do not set progressBar, so isFileUploading is
                        // false for them.
                        progressBar = true;
                    } else {
                        if (BinderFeedUtil.isVCFFeed(feed)) {
                            mType = TYPE_VCF;
                            progressBar = true;
                        } else if (hasUrlPage(feed)) {
                            mType = TYPE_BOOKMARK;
                        }  else if (hasWebPage(feed)){
                            mType = TYPE_WEB_DOC;
                        } else {
                            mType = TYPE_PAGE;
                            progressBar = true;
                        }
                    }
                }
                break;

            case 600:
            case 601:
            case 602:
            case 604:
            case 608:
            case 609:
                mType = TYPE_TODO;
                break;

            case 605:
                mType = TYPE_TODO_COMMENT;
                break;

            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    mType = TYPE_INFO;
                } else {
                    mType = TYPE_TODO_COMMENT;
                }
                break;

            case 624:
            case 625:
            case 626:
            case 627:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 740:
            case 780:
            case 781:
                mType = TYPE_PURE_TODO;
                break;

            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                mType = TYPE_FLOW_REPLY;
                break;

            case 900:
                mType = TYPE_PIN;
                break;

            case 1000:
            case 1010:
                mType = TYPE_CALL;
                break;

            case 1100:
                mType = TYPE_PENDING_INVITE;
                break;

            case 1110:
                mType = TYPE_PENDING_REMOVE;
                break;

            case 271:
            case 272:
            case 610:
            case 623:
            case 700:
            case 702:
                mType = TYPE_OPERATION_INFO;
                break;

            case 1200:
                SignatureFile signatureFile = feed.getSignatureFile();
                // Only a status-30 file that was not self-signed goes to TYPE_INFO; a null
                // signature file or any other status gives TYPE_SIGN.
                if (signatureFile != null && signatureFile.getSignStatus() == 30) {
                    if (!feed.isSelfSigned()) {
                        // a signed request from someone else is shown as info
                        mType = TYPE_INFO;
                        break;
                    } else {
                        mType = TYPE_SIGN;
                    }
                } else {
                    mType = TYPE_SIGN;
                }
                break;

            case 1210:
            case 1211:
                mType = TYPE_VIEWTOKEN;
                break;

            case 1220:
                mType = TYPE_TRANSACTION;
                 break;

            case 1222:
            case 1225:
                mType = TYPE_TRANSACTION_UPDATE;
                break;

            default:
                // remaining types are only mapped when they are meet feeds
                if (feed.isMeetFeed()) {
                    // The missed-call test comes first because isMissedCallFeed also requires a
                    // meet feed; type 803 has no case of its own and always arrives here.
                    if (isMissedCallFeed(feed)) {
                        mType = TYPE_MISSED_CALL;
                    } else {
                        mType = TYPE_MEET;
                    }
                }
                break;
        }
    }

    /**
     * True only for a meet feed of type 803 that was not sent by the current user and whose inner
     * binder lists the current user as a non-owner member with status 10. A null meet, binder or
     * member list yields false.
     */
    public static boolean isMissedCallFeed(BinderFeed feed) {
        if (feed.isMeetFeed() && !feed.isSentFromMyself() && feed.getType() == 803) {
            UserBinder meet = feed.getMeet();
            if (meet != null) {
                BinderObject binder = meet.getInnerBinder();
                if (binder != null) {
                    List<BinderMember> members = binder.getMembers();
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (member.isMyself() && !member.isOwner() && member.getStatus() == 10) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reads feed.getBinderComment directly, while getVoiceComment goes through
     * BinderFeedUtil.getComment.
     */
    private boolean hasMediaComment()
    {
        if (feed == null) {
            return false;
        }

        BinderComment comment = feed.getBinderComment();
        if (comment != null && comment.hasMedia()) {
            return true;
        }
        return false;
    }

    private boolean hasUrlPage(BinderFeed feed)
    {
        final int PAGE_TYPE_URL = 60;
        // Compares against the local constant 60; getFirstPageType's default of 1 never matches.
        if (getFirstPageType(feed) == PAGE_TYPE_URL) {
            return true;
        }
        return false;
    }
    private boolean hasWebPage(BinderFeed feed)
    {
        final int PAGE_TYPE_WEB = 20;
        // Compares against the local constant 20; getFirstPageType's default of 1 never matches.
        if (getFirstPageType(feed) == PAGE_TYPE_WEB) {
            return true;
        }
        return false;
    }

    /**
     * Reads the first page's type only for feed types 200 and 240. A null feed, any other feed
     * type or a missing first page returns 1.
     */
    private int getFirstPageType(BinderFeed feed)
    {
        final int DEFAULT_PAGE_TYPE = 1;

        if (feed == null) {
            return DEFAULT_PAGE_TYPE;
        }

        if ((200 == feed.getType()) || (240 == feed.getType())) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                return page.getType();
            }
        }

        return DEFAULT_PAGE_TYPE;
    }

    public static DecoratedFeed wrap(BinderFeed feed)
    {
        return new DecoratedFeed(feed);
    }

    /**
     * determineType still runs in the constructor, so progressBar reflects the computed type even
     * though mType is then overwritten with the given one.
     */
    public static DecoratedFeed wrap(BinderFeed feed, int type)
    {
        DecoratedFeed feedWrapper = new DecoratedFeed(feed);

        feedWrapper.mType = type;
        return feedWrapper;
    }

    /**
     * A null list gives an empty list; null elements become wrappers typed UNKNOWN.
     */
    public static List<DecoratedFeed> wrap(List<BinderFeed> feeds)
    {
        List<DecoratedFeed> feedWrappers = new ArrayList<DecoratedFeed>();

        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                feedWrappers.add(wrap(feed));
            }
        }

        return feedWrappers;
    }

    public static DecoratedFeed createDummyLoadingFeed()
    {
        // The wrapper holds a null feed, so isDeleted reports true and getOriginalFeedType reports
        // 0 for it.
        DecoratedFeed feedWrapper = new DecoratedFeed(null);

        feedWrapper.mType = TYPE_DUMMY_FEED_LOADING;
        return feedWrapper;
    }

    /**
     * Returns the raw flag, -1 until setTimeStamp is called.
     */
    public int needShowTimeStamp()
    {
        return timeStampFlag;
    }

    public void setTimeStamp(int temp)
    {
        this.timeStampFlag = temp;
    }

    public boolean isPageFeed()
    {
        return TYPE_PAGE == mType;
    }

    public boolean hasProgressBar()
    {
        return progressBar;
    }

    /**
     * True only when determineType set progressBar and the feed exists and is not a server feed.
     */
    public boolean isFileUploading()
    {
        return progressBar && isUploadableFeed();
    }

    private boolean hasResourceProblem()
    {
        // Only reached from isProgressDone after hasResource is true, so the no-resource branches
        // of the three checks do not apply there.
        return isResourceStatusFailed() || isResourceStatusPending() || isResourceInvalidZip();
    }

    private boolean isResourceStatusFailed()
    {
        if (!hasResource()) {
            return false;
        }

        return getOriginalFeed().getResource().getStatus() == 40;
    }

    private boolean isResourceStatusPending()
    {
        if (!hasResource()) {
            return true;
        }

        // Status 30 counts as pending; with no resource this check reports true.
        return getOriginalFeed().getResource().getStatus() == 30;
    }

    private boolean isResourceInvalidZip()
    {
        if (!hasResource()) {
            return true;
        }

        // Matches ".zip" anywhere in the lowercased name, so "Report.ZIP.pdf" counts; this needs a
        // non-null resource name. Status 50 is the other match.
        if (getOriginalFeed().getResource().getName().toLowerCase().indexOf(".zip") != -1) {
            return true;
        }

        return getOriginalFeed().getResource().getStatus() == 50;
    }

    private boolean isUploadableFeed()
    {
        if (feed == null || feed.isServerFeed()) {
            return false;
        }
        return true;
    }

    /**
     * A server feed is always done. With a resource, progress is done when status is 40 or 30, the
     * name contains ".zip", or status is 50; for example status 20 on a local feed gives false.
     * Without a resource it defers to isResourceUploadPending, which is then true unless
     * isFileUploading is true.
     */
    public boolean isProgressDone()
    {
        if (getOriginalFeed().isServerFeed()) {
            return true;
        }
        if (hasResource()) {
            return hasResourceProblem();
        }
        return isResourceUploadPending();
    }

    public boolean isResourceInvalidPassword()
    {
        BinderResource resource = getOriginalFeed().getResource();
        if (resource == null)
            return false;
        // Status 80 only; a missing resource reports false.
        return getOriginalFeed().getResource().getStatus() == 80;
    }

    public boolean hasResource()
    {
        // A resource counts only when it is non-null and has a non-empty id.
        EntityBase resource = getOriginalFeed().getResource();
        if (resource == null) {
            return false;
        }
        if (resource != null && StringUtils.isEmpty(resource.getId())) {
            return false;
        }
        return true;
    }

    private boolean isResourceUploadPending()
    {
        if (!hasResource()) {
            // With no resource, pending means the feed is not an uploading progress-bar feed.
            return !isFileUploading();
        }
        int status = getOriginalFeed().getResource().getStatus();
        // Statuses 10, 20, 30 and 40 count as pending; any other status does not.
        if (status == 10
                || status == 20
                || status == 30
                || status == 40) {
            return true;
        }
        return false;
    }

    public boolean isResourceConverting()
    {
        if (getOriginalFeed().getResource() == null) {
            return false;
        }

        int status = getOriginalFeed().getResource().getStatus();
        // Only statuses 10 and 20 count as converting, a subset of the pending statuses.
        if (status == 20 || status == 10) {
            return true;
        }

        return false;
    }

    public boolean isBelrazoNote()
    {
        // Only page and video view types qualify, and then only when the first page's type is 70;
        // this needs a non-null feed.
        if (TYPE_PAGE == mType || TYPE_VIDEO == mType) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 70) {
                return true;
            }
        }
        return false;
    }

    // always reports false
    public boolean isFlattenedFeed()
    {
        if (feed == null) {
            return false;
        }
        BinderResource resource = feed.getResource();
        if (resource != null) {
            String extension = null;
            String resourceName = resource.getName();
            if (resourceName != null && resourceName.length() > 0) {
                int lastIndexOfDot = resourceName.lastIndexOf(".");
                if (lastIndexOfDot > -1 && lastIndexOfDot < resourceName.length() - 1) {
                    extension = resourceName.substring(lastIndexOfDot + 1);
                }
            }

            if (MimeUtil.isImageFile(extension) || MimeUtil.isSupportFiletypeInBelrazoPageResource(extension)) {
                return false;
            } else {
                return false;
            }
        }

        return false;
    }

    public boolean isChatFeed()
    {
        return TYPE_CHAT == mType;
    }

    public boolean isMyself()
    {
        // Null-safe, so the loading placeholder reports false.
        return null != feed && feed.isSentFromMyself();
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    @Override
    public int hashCode()
    {
        // Delegates to the wrapped feed so it agrees with equals; it needs a non-null feed.
        return feed.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The exact class check keeps a subclass instance from ever equaling a DecoratedFeed.
        if (o == null || DecoratedFeed.class != o.getClass()) return false;

        DecoratedFeed that = (DecoratedFeed)o;

        return feed.equals(that.feed);
    }

    public boolean isShowingAttachment() {
        if(mType == TYPE_EMAIL) {
            return showingAttachment;
        }
        return false;
    }
    public void setShowingAttachment(boolean showingAttachment) {
        if(mType == TYPE_EMAIL) {
            this.showingAttachment = showingAttachment;
        } else {
            this.showingAttachment = false;
        }
    }
    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer("DecoratedFeed{");

        sb.append("mFeed=").append(feed);
        sb.append(", mType=").append(mType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A null feed counts as deleted, and 603, 742 and 628 are the same codes that determineType
     * maps to TYPE_INFO.
     */
    public boolean isDeleted() {
        return feed == null || feed.getType() == 603 || feed.getType() == 742 || feed.getType() == 628;
    }
    public boolean isFileFeed() {
        // Any resource whose lowercased extension is missing or not accepted by
        // MimeUtil.isImageFile counts as a file. An empty name leaves the extension null and so
        // counts too. A feed without a resource is never a file feed.
        BinderResource resource = feed.getResource();
        if (resource != null) {
            String resourceName = resource.getName();
            String extension = null;
            if (!TextUtils.isEmpty(resourceName)) {
                extension = MimeUtil.getExtension(resourceName).toLowerCase();
            }
            if (extension == null || (!MimeUtil.isImageFile(extension))) { // ignore image files
                return true;
            }
        }
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public VCard getContactVCard() {
        return contactVCard;
    }

    /**
     * Filled in by callers; nothing here derives it from the feed.
     */
    public void setContactVCard(VCard contactVCard) {
        this.contactVCard = contactVCard;
    }

    private boolean isFlowReplyFeed() {
        return feed != null && feed.isFlowReply();
    }
}
