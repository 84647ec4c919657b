package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the chat and files tabs ask of the binder screen that hosts them.
 */
public interface ConversationModelDelegate {

    void openTargetBinderAfterCopied(UserBinder binder);

    void requestPermission(String[] permissions, int requestCode);
}
