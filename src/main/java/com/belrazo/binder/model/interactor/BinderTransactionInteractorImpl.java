/*
 * Subscribes through the binder SDK to changes in the steps of one BinderTransaction and relays
 * them to the callback in batches. init must come before subscribeSteps, because the request reads
 * the transaction's item id and object id. Each push goes to handleStepUpdates, which builds new
 * Step objects holding only an id and object id. There is no cache, so the same step in two pushes
 * arrives as two instances. cleanup unregisters the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTransactionInteractorImpl implements BinderTransactionInteractor {
    private static final String logTag = BinderTransactionInteractorImpl.class.getSimpleName();

    private final MxBinderSdk binderSdk;
    private BinderTransaction transaction;
    private String subscribeId;
    private OnBinderTransactionCallback stepCallback;

    public BinderTransactionInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Only the listener is released; stepCallback is kept.
        if (!StringUtils.isEmpty(this.subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void init(BinderTransaction transaction, OnBinderTransactionCallback callback) {
        this.transaction = transaction;
        this.stepCallback = callback;
    }

    @Override
    public void subscribeSteps() {
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String s) {
            }

            @Override
            public void onResponse(JsonResponse response, String s) {
                handleStepUpdates(response);
            }
        });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(subscribeId);
        // The item id picks out the transaction inside the binder object given by the object id.
        request.setItemId(transaction.getId());
        request.setObjectId(transaction.getObjectId());
        request.addDataItem("property", "steps");
        // No response listener is passed; replies reach the listener registered above under the
        // same id.
        binderSdk.sendLongRequest(request);
    }

    private void handleStepUpdates(JsonResponse response) {
        // A null response is logged and dropped, and a non-success response is dropped silently,
        // so the callback hears nothing in either case.
        if (response == null) {
            Log.w(logTag, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }

        // The lists are allocated on every push; the emptiness checks below decide which callbacks
        // fire.
        List<BinderTransaction.Step> updList = new ArrayList<>();
        List<BinderTransaction.Step> createList = new ArrayList<>();
        List<BinderTransaction.Step> deleteList = new ArrayList<>();
        JsonResponseData resp = response.getDatas();
        if (resp != null) {
            List<JsonResponseData> steps = resp.datasWithKey("steps");
            if (steps != null) {
                for (JsonResponseData upd : steps) {
                    String stepId = upd.stringValueWithKey("id");
                    BinderTransaction.Step step = new BinderTransaction.Step();
                    step.setId(stepId);
                    step.setObjectId(transaction.getObjectId());
                    String strOperation = upd.stringValueWithKey("operation");
                    // A step with any other operation is built and then discarded.
                    if ("ADD".equals(strOperation)) {
                        createList.add(step);
                    } else if ("UPDATE".equals(strOperation)) {
                        updList.add(step);
                    } else if ("DELETE".equals(strOperation)) {
                        deleteList.add(step);
                    }
                }
            }
        }

        // callback
        if (stepCallback != null) {
            // Order is fixed: ADD s1, ADD s2, DELETE s3 gives onTransStepsCreated([s1, s2]) and
            // then onTransStepsDeleted([s3]), with no update call.
            if (!createList.isEmpty()) stepCallback.onTransStepsCreated(createList);
            if (!updList.isEmpty()) stepCallback.onTransStepsUpdated(updList);
            if (!deleteList.isEmpty()) stepCallback.onTransStepsDeleted(deleteList);
        }
    }
}
