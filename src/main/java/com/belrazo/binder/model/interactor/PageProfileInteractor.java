/*
 * Contract for working on one binder page after init binds it to an OnBinderPageCallback. It
 * covers rotating, renaming and replacing the vector, managing comments, position comments,
 * elements and signature elements, and taking or releasing the page editor role. Requests report
 * through Callback, while the page callback receives batches of created, updated and deleted
 * comments, elements, activities and position comments, plus page-level changes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface PageProfileInteractor extends Interactor {
    void init(BinderPage page, OnBinderPageCallback pageCallback);

    void cleanup();

    void rotate(long degree, Callback<Void> callback);

    void rename(String title, Callback<Void> callback);

    void updateVector(String vector, boolean isResource, Callback<Void> callback);

    void subscribe();

    void subscribeActivities(boolean subscribeRead, Callback<List<BinderFeed>> callback);

    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribePositionComments(Callback<List<BinderPositionComment>> callback);

    void subscribeElements(Callback<List<BinderPageElement>> callback);

    /**
     * Overload without a reply target; the next one adds replyTo, and items, filePath and duration
     * accompany the text in both.
     */
    void createComment(String comment, List<String> items, String filePath, long duration, Callback<BinderComment> callback);

    void createComment(String comment, List<String> items, String filePath, long duration, BinderComment replyTo, Callback<BinderComment> callback);

    /**
     * Two update forms: this one also takes an int type and id, and the other takes only the new
     * content and items.
     */
    void updateComment(BinderComment comment, int type, int id, String content, List<String> items, Callback<Void> callback);

    void updateComment(BinderComment comment, String content, List<String> items, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);

    /**
     * Places a comment at integer x and y positions; text, a file path with its duration, and
     * items can accompany it.
     */
    void createPositionComment(int x, int y, String text, String filePath, long duration, List<String> items, Callback<BinderPositionComment> callback);

    /**
     * createElement comes in two families: this one builds from a file path, an element type,
     * items and cache keys, while the pageId-based overloads below take a type and optionally a
     * key and value.
     */
    void createElement(String filePath, int elementType, List<String> items, List<String> cacheKeys, Callback<BinderPageElement> callback);

    void updateElement(BinderPageElement element, String filePath, List<String> items, List<String> cacheKeys, Callback<BinderPageElement> callback);

    void updateElement(BinderPageElement element, String value, Callback<BinderPageElement> callback);

    void deleteElements(List<BinderPageElement> elements, Callback<Void> callback);

    void deleteElement(BinderPageElement element, Callback<Void> callback);

    void createSignatureElement(String filePath, int elementType, Callback<BinderPageElement> callback);

    void updateSignatureElement(BinderPageElement element, String filePath, List<String> items, List<String> cacheKeys, Callback<Void> callback);

    void deleteSignatureElements(List<BinderPageElement> elements, Callback<Void> callback);

    void assignSignatureElementTo(BinderPageElement element, UserObject assignee, Callback<Void> callback);

    void unassignSignatureElement(BinderPageElement element, Callback<Void> callback);

    /**
     * signElementOffline takes exactly the same arguments as signElement.
     */
    void signElement(BinderSignatureElement element, String pageVector, String fileId, String pageId, Callback<Void> callback);

    void signElementOffline(BinderSignatureElement element, String pageVector, String fileId, String pageId, Callback<Void> callback);

    /**
     * A signee is created either from an existing UserObject or from a plain name.
     */
    void createSignee(UserObject user, Callback<BinderSignee> callback);

    void createSignee(String name, Callback<BinderSignee> callback);

    void uploadSignatureElementResource(BinderSignatureElement element, String resKey, String resValue, String resType, boolean encrypt, Callback<Void> callback);

    /**
     * This is the fullest pageId overload; the shorter ones drop key and value, and then the type
     * as well.
     */
    void createElement(String pageId, int type, String key, String value, Callback<BinderPageElement> callback);

    void createElement(String pageId, int type, Callback<BinderPageElement> callback);

    void createElement(String pageId, Callback<BinderPageElement> callback);

    /**
     * The editor role is requested and removed as a pair, and both report only completion or an
     * error.
     */
    void requestPageEditor(Callback<Void> callback);

    void removePageEditor(Callback<Void> callback);

    /**
     * Each content kind has created, updated and deleted methods that receive the affected items
     * as a list, so one event can carry several items; page-level events take no arguments.
     */
    public static interface OnBinderPageCallback {
        void onPageUpdated();

        void onPageDeleted();

        void onPageVectorUpdated();

        void onPageCommentsCreated(List<BinderComment> comments);

        void onPageCommentsUpdated(List<BinderComment> comments);

        void onPageCommentsDeleted(List<BinderComment> comments);

        void onPageElementsCreated(List<BinderPageElement> elements);

        void onPageElementsUpdated(List<BinderPageElement> elements);

        void onPageElementsDeleted(List<BinderPageElement> elements);

        void onPageActivitiesCreated(List<BinderFeed> feeds);

        void onPageActivitiesUpdated(List<BinderFeed> feeds);

        void onPageActivitiesDeleted(List<BinderFeed> feeds);

        void onPositionCommentsCreated(List<BinderPositionComment> comments);

        void onPositionCommentsUpdated(List<BinderPositionComment> comments);

        void onPositionCommentsDeleted(List<BinderPositionComment> comments);
    }
}
