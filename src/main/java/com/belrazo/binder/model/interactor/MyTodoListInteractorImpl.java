/*
 * Gathers the incomplete to-dos from the user's binders into one list for a callback, reading each
 * binder's getCreateByMeTodoList or getMyTodoList depending on the method. It relies on a
 * UserBindersInteractor created in init, so init must run before either retrieve method. Both
 * methods follow the same flow: fetch the binders, sort them by last activity newest first, skip
 * null entries, status 10 and binders without an inner binder, drop completed to-dos, sort each
 * binder's remaining to-dos by created time newest first, and append them. The result is therefore
 * grouped by binder, not sorted by time across all binders.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyTodoListInteractorImpl implements MyTodoListInteractor {
    private static final String LOG_TAG = MyTodoListInteractorImpl.class.getSimpleName();

    private UserBindersInteractor userBindersInteractor;

    /**
     * Orders binders by getLastActivityTime, largest first: left 200 and right 100 give -1, so the
     * binder at 200 comes first. Equal times give 0, and because Collections.sort is stable, tied
     * binders keep the iteration order of the fetched collection.
     */
    private Comparator<UserBinder> userBinderComparator = new Comparator() {
        public int compareByActivity(final UserBinder left, final UserBinder right) {
            long leftTimeStamp = getLastActivityTime(left);
            long rightTimeStamp = getLastActivityTime(right);
            if (leftTimeStamp == rightTimeStamp) {
                return 0;
            } else {
                return leftTimeStamp > rightTimeStamp ? -1 : 1;
            }
        }

        public int compare(Object o1, Object o2) {
            return compareByActivity((UserBinder) o1, (UserBinder) o2);
        }
    };

    /**
     * Applies the same descending rule to getCreatedTime. Comparing with > rather than subtracting
     * avoids overflow on large long timestamps.
     */
    private Comparator<AbsTodo> todoComparator = new Comparator() {
        public int compareByCreatedTime(final AbsTodo left, final AbsTodo right) {
            long leftTimeStamp = left.getCreatedTime();
            long rightTimeStamp = right.getCreatedTime();
            if (leftTimeStamp == rightTimeStamp) {
                return 0;
            } else {
                return leftTimeStamp > rightTimeStamp ? -1 : 1;
            }
        }

        public int compare(Object o1, Object o2) {
            return compareByCreatedTime((AbsTodo) o1, (AbsTodo) o2);
        }
    };

    @Override
    public void init() {
        // Each call replaces the binder interactor with a new one; until init is called the field
        // is null and both retrieve methods fail.
        this.userBindersInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void retrieveCreateByMeTodoList(final Callback<List<AbsTodo>> todoCallback) {
        userBindersInteractor.retrieveBinders(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> userBinders) {
                handleBinders(userBinders);
            }

            @Override
            public void onError(int code, String error) {
                Callback<List<AbsTodo>> callback = todoCallback;
                if (null != callback) {
                    callback.onError(code, error);
                }
            }

            private void handleBinders(Collection<UserBinder> userBinders) {
                List<AbsTodo> todos = new ArrayList<>();
                if (null != userBinders) {
                    // Copies the binders into a list so the sort reorders the copy and leaves the
                    // fetched collection as it was.
                    List<UserBinder> binderList = new ArrayList(userBinders);
                    Collections.sort(binderList, userBinderComparator);
                    for (UserBinder userBinder : binderList) {
                        if (null != userBinder && 10 != userBinder.getStatus()) {
                            BinderObject binder = userBinder.getInnerBinder();
                            if (null != binder) {
                                List<AbsTodo> createByMeTodoList = binder.getCreateByMeTodoList();
                                List<AbsTodo> tmpTodoList = new ArrayList<>();
                                // Completed to-dos are dropped before sorting. Example: binder A,
                                // active at 300, has open to-dos created at 5 and 9, and binder B,
                                // active at 400, has one created at 7; the result is B's 7, then
                                // A's 9, then A's 5.
                                if (null != createByMeTodoList && !createByMeTodoList.isEmpty()) {
                                    for (AbsTodo todo : createByMeTodoList) {
                                        if (!todo.isCompleted()) {
                                            tmpTodoList.add(todo);
                                        }
                                    }
                                    Collections.sort(tmpTodoList, todoComparator);
                                }
                                if (!tmpTodoList.isEmpty()) {
                                    todos.addAll(tmpTodoList);
                                }
                            }
                        }
                    }
                }
                // On the success path a non-null callback is always called, with an empty list
                // when the collection is null or nothing is open.
                Callback<List<AbsTodo>> callback = todoCallback;
                if (null != callback) {
                    callback.onCompleted(todos);
                }
            }
        });
    }

    @Override
    public void retrieveTodoList(final Callback<List<AbsTodo>> todoCallback) {
        // Same as retrieveCreateByMeTodoList, except that each binder's getMyTodoList supplies the
        // to-dos.
        userBindersInteractor.retrieveBinders(true, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> userBinders) {
                handleBinders(userBinders);
            }

            @Override
            public void onError(int code, String error) {
                Callback<List<AbsTodo>> callback = todoCallback;
                if (null != callback) {
                    callback.onError(code, error);
                }
            }

            private void handleBinders(Collection<UserBinder> userBinders) {
                List<AbsTodo> todos = new ArrayList<>();
                if (null != userBinders) {
                    List<UserBinder> binderList = new ArrayList(userBinders);
                    Collections.sort(binderList, userBinderComparator);
                    for (UserBinder userBinder : binderList) {
                        if (null != userBinder && 10 != userBinder.getStatus()) {
                            BinderObject binder = userBinder.getInnerBinder();
                            if (null != binder) {
                                List<AbsTodo> tmpTodoList = new ArrayList<>();
                                List<AbsTodo> myTodoList = binder.getMyTodoList();
                                if (null != myTodoList && !myTodoList.isEmpty()) {
                                    for (AbsTodo todo : myTodoList) {
                                        if (!todo.isCompleted()) {
                                            tmpTodoList.add(todo);
                                        }
                                    }
                                    Collections.sort(tmpTodoList, todoComparator);
                                }
                                if (!tmpTodoList.isEmpty()) {
                                    todos.addAll(tmpTodoList);
                                }
                            }
                        }
                    }
                }
                Callback<List<AbsTodo>> callback = todoCallback;
                if (null != callback) {
                    callback.onCompleted(todos);
                }
            }
        });
    }

    /**
     * Falls back to the inner binder's updated time when the feed timestamp is zero or negative.
     * If the inner binder is null, the feed timestamp is used as it stands.
     */
    private long getLastActivityTime(final UserBinder userBinder) {
        // Example: a feed timestamp of 0 and an inner binder updated at 500 give 500, while a feed
        // timestamp of 120 gives 120 whatever the binder's time.
        long timestamp = userBinder.getLastFeedTimestamp();
        BinderObject binder = userBinder.getInnerBinder();
        return timestamp <= 0 && null != binder ? binder.getUpdatedTime() : timestamp;
    }

}
