package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * Interacts with the business logic layer for PageView
 */
public interface PageViewInteractor extends Interactor {
    /**
     * Subscribe pages
     *
     * @param folder   the folder object to be subscribed
     * @param callback the callback
     */
    void subscribePages(BinderFolder folder, Callback<List<EntityBase>> callback);

    /**
     * Subscribe pages
     *
     * @param file     the signature file object
     * @param callback the callback
     */
    void subscribePages(SignatureFile file, Callback<List<BinderPage>> callback);

    /**
     * Creates a todo.
     *
     * @param text             the todo text
     * @param mentionedUserIds a list of mentioned user IDs
     * @param callback         the callback
     */
    void createTodo(String text, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    /**
     * Initializes the interactor
     *
     * @param object       the binder object
     * @param pageCallback the callback
     */
    void init(BinderObject object, BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback);

    /**
     * Cleans up the interactor
     */
    void cleanup();

    /**
     * Sets whether the binder is in local mode.
     *
     * @param local    {@code true} to enable local mode, otherwise {@code false}.
     * @param callback the callback
     */
    void setLocalMode(boolean local, Callback<Void> callback);
}
