/*
 * Process-wide source of interactor objects for the SDK layer. Most make methods return a new
 * instance on every call, so state set on one, such as the binder passed to init() in
 * importFileToChat, belongs only to that caller. The login, call-log and category interactors are
 * created on first request and then reused from fields. My-profile and user-cap interactors come
 * from those classes' own getInstance(). Callers obtain the factory through getInstance() and then
 * call a make method for each interactor they need.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;

public class InteractorFactory {

    /**
     * volatile makes a thread that reads a non-null reference also see a fully built factory,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile InteractorFactory sInstance;

    /**
     * These three fields hold the reused interactors. They stay null until their make method is
     * first called.
     */
    private LoginInteractorImpl loginInteractor;
    private UserCategoriesInteractor categoriesInteractor;
    private UserCallLogsInteractorImpl callLogsInteractor;

    public static InteractorFactory getInstance() {
        // The first check avoids taking the lock once the factory exists. The second check, inside
        // the lock, stops two threads that both saw null from each creating a factory.
        if (sInstance == null) {
            synchronized (InteractorFactory.class) {
                if (sInstance == null) {
                    sInstance = new InteractorFactory();
                }
            }
        }

        return sInstance;
    }

    /**
     * A new interactor on every call, as with every other make method that has no cache field or
     * getInstance delegate.
     */
    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    public BinderFlowInteractor makeBinderFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderTodoListInteractor makeBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    public FileImportInteractor makeFileImportInteractor() {
        return new FileImportInteractorImpl();
    }

    public LoginInteractor makeLoginInteractor() {
        // Created on the first call, then the same LoginInteractorImpl is returned for as long as
        // this factory lives.
        if (loginInteractor == null) {
            loginInteractor = new LoginInteractorImpl();
        }
        return loginInteractor;
    }

    public MemberProfileInteractor makeMemberProfileInteractor() {
        return new MemberProfileInteractorImpl();
    }

    public MyProfileInteractor makeMyProfileInteractor() {
        // Not created here: the instance comes from MyProfileInteractorImpl itself, so every
        // caller shares it.
        return MyProfileInteractorImpl.getInstance();
    }

    public MyTodoListInteractor makeMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    public TodoProfileInteractor makeTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        // Cached like the login interactor, so every caller shares one call-log interactor.
        if (callLogsInteractor == null) {
            callLogsInteractor = new UserCallLogsInteractorImpl();
        }
        return callLogsInteractor;
    }

    public UserCapInteractor makeUserCapInteractor() {
        // Shared instance taken from UserCapInteractorImpl, not a new object.
        return UserCapInteractorImpl.getInstance();
    }

    public UserCategoriesInteractor makeUserCategoriesInteractor() {
        // Cached in a field typed as the interface, unlike the login and call-log fields, which
        // hold the concrete classes.
        if (categoriesInteractor == null) {
            categoriesInteractor = new UserCategoriesInteractorImpl();
        }
        return categoriesInteractor;
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }

    public UserMeetsInteractor makeUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    public UserTeamsInteractor makeUserTeamsInteractor() {
        return new UserTeamsInteractorImpl();
    }
}
