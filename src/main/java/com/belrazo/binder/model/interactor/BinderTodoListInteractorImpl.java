package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    private static final String logTag = BinderTodoListInteractorImpl.class.getSimpleName();

    private final MxBinderSdk binderSdk;
    private BinderObject binderObject;
    private String subscribeId;
    private BinderTodoListInteractor.OnBinderTodoCallback todoCallback;

    private Map<String, AbsTodo> todoCache = new HashMap<>();

    public BinderTodoListInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        unsubscribe();

        todoCallback = null;
    }

    @Override
    public void init(BinderObject parent, OnBinderTodoCallback callback) {
        this.binderObject = parent;
        this.todoCallback = callback;
    }

    @Override
    public void retrieveAllTodoList(final Callback<List<AbsTodo>> callback) {
        // Each call uses a fresh random request id and passes the reply to handleTodoList, as the
        // two filtered variants below also do.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("property", "todos");
        Log.i(logTag, "retrieveAllTodoList(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handleTodoList(response, callback);
            }
        });
    }

    @Override
    public void retrieveCompletedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("property", "todos");
        request.addFilter("is_complete");
        Log.i(logTag, "retrieveCompletedTodoList(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handleTodoList(response, callback);
            }
        });
    }

    @Override
    public void retrieveOpenedTodoList(final Callback<List<AbsTodo>> callback) {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("property", "todos");
        request.addFilter("is_open");
        Log.i(logTag, "retrieveOpenedTodoList(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handleTodoList(response, callback);
            }
        });
    }

    @Override
    @Deprecated
    public void createTodo(String title, String assignee, List<String> dueDate, final Callback<BinderTodo> callback) {
        // Throws before any request is sent; null and "" are both rejected.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest request = new JsonRequest("CREATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("name", title);
        // A null or empty assignee and a null or empty dueDate list each add no data item, so the
        // request carries only the title.
        if (!StringUtils.isEmpty(assignee)) {
            request.addDataItem("note", assignee);
        }
        if (dueDate != null && !dueDate.isEmpty()) {
            request.addDataItem("mentioned_user_ids", dueDate);
        }
        Log.i(logTag, "createTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // On failure the callback gets the error code and description and onCompleted is
                // not called.
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());

                    return;
                }
                BinderTodo todo = null;
                JsonResponseData respData = response.getDatas();
                if (respData != null) {
                    String todoId = respData.stringValueWithKey("todo_id");
                    todo = new BinderTodo();
                    todo.setId(todoId);
                    todo.setObjectId(binderObject.getObjectId());
                }
                if (callback != null) {
                    callback.onCompleted(todo);
                }
            }
        });
    }

    @Override
    public void moveTodo(AbsTodo src, AbsTodo dst, final Callback<Void> callback) {
        // A null src logs a warning and returns without calling the callback, so the caller gets
        // neither completion nor error.
        if (src == null) {
            Log.w(logTag, "moveTodo(), <todo> cannot be null");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_REORDER_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.addDataItem("src_todo", src.getId());
        // When dst is null the request is sent with no before_todo item.
        if (dst != null) {
            request.addDataItem("before_todo", dst.getId());
        }
        Log.i(logTag, "moveTodo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());

                    return;
                }
                // Success carries no payload, so onCompleted gets null.
                if (callback != null)
                    callback.onCompleted(null);
            }
        });
    }

    @Override
    public void subscribe(final Callback<List<AbsTodo>> callback) {
        // Dropping any earlier subscription first keeps at most one registered listener per
        // interactor.
        unsubscribe();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, and the same id is set as the
        // request id below; that shared id ties the long request's replies to this listener.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String s) {
                handleTodoList(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String s) {
                handleTodoUpdates(response);
            }
        });
        request.setRequestId(subscribeId);
        request.setObjectId(binderObject.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "todos");
        Log.i(logTag, "subscribe(), req={}", request);
        // No response listener is passed here; every reply reaches the listener registered above.
        binderSdk.sendLongRequest(request);
    }

    private void handleTodoList(JsonResponse response, Callback<List<AbsTodo>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<AbsTodo> todoList = new ArrayList<>();
            String[] itemIds = response.stringArrayValueWithKey("data");
            if (itemIds != null) {
                for (String itemId : itemIds) {
                    AbsTodo todo = todoCache.get(itemId);
                    if (todo == null) {
                        String type = binderSdk.getPropertyStringValue(binderObject.getObjectId(), itemId, "todo_type");
                        todo = TodoFactory.newTodo(type);
                        todo.setId(itemId);
                        todo.setObjectId(binderObject.getObjectId());
                        todoCache.put(itemId, todo);
                    }
                    todoList.add(todo);
                }
            }
            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts one push into created, updated and deleted lists, created only when first needed, and
     * ignores responses that are not SUCCESS. Example: ADD x, UPDATE y with y not cached, DELETE z
     * with z cached results in onTodoListCreated([x]) and onTodoListDeleted([z]), with no update
     * call.
     */
    private void handleTodoUpdates(JsonResponse response) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<AbsTodo> createList = null;
            List<AbsTodo> updateList = null;
            List<AbsTodo> deleteList = null;
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> todos = respData.datasWithKey("todos");
                if (todos != null) {
                    for (JsonResponseData updData : todos) {
                        String todoId = updData.stringValueWithKey("id");
                        String type = binderSdk.getPropertyStringValue(binderObject.getObjectId(), todoId, "todo_type");

                        String strOperation = updData.stringValueWithKey("operation");
                        if ("ADD".equals(strOperation)) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                todo = TodoFactory.newTodo(type);
                                todo.setId(todoId);
                                todo.setObjectId(binderObject.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            if (createList == null) {
                                createList = new ArrayList<>();
                            }
                            createList.add(todo);
                        } else if ("UPDATE".equals(strOperation)) {
                            AbsTodo todo = todoCache.get(todoId);
                            if (todo == null) {
                                continue;
                            }
                            if (updateList == null) {
                                updateList = new ArrayList<>();
                            }
                            updateList.add(todo);
                        } else if ("DELETE".equals(strOperation)) {
                            // Removing the entry means a later ADD with the same id builds a fresh
                            // object.
                            AbsTodo todo = todoCache.remove(todoId);
                            if (todo == null) {
                                continue;
                            }
                            if (deleteList == null) {
                                deleteList = new ArrayList<>();
                            }
                            deleteList.add(todo);
                        }
                    }
                }
            }

            if (this.todoCallback != null) {
                if (createList != null && !createList.isEmpty()) {
                    todoCallback.onTodoListCreated(createList);
                }
                if (updateList != null && !updateList.isEmpty()) {
                    todoCallback.onTodoListUpdated(updateList);
                }
                if (deleteList != null && !deleteList.isEmpty()) {
                    todoCallback.onTodoListDeleted(deleteList);
                }
            }
        }
    }

    private void unsubscribe() {
        // The guard makes repeated calls harmless, and clearing the id keeps a later call from
        // unregistering it again.
        if (!StringUtils.isEmpty(this.subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

	@Override
	public void moveTodo(BinderTodo src, UserBinder dst,
			Callback<Void> callback) {
	}


}
