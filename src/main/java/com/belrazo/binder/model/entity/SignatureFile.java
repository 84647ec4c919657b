/*
 * Represents a signature document as a binder file. Simple attributes come from stored properties,
 * while signees and pages come from RETRIEVE_LIST requests that fill a new list from each
 * response. The current signee, the signees to sign, the page count and the first page are all
 * derived from these lists. Parceling keeps only the id and object id, and setSignStatus sends a
 * signing flag and only logs the outcome.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SignatureFile extends BinderFile implements Parcelable {
    private static final String TAG = SignatureFile.class.getSimpleName();
    /**
     * Cached creator member, rebuilt by getCreator only when the creator id changes.
     */
    private BinderMember creator;
    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        // Reads in the order writeToParcel writes, id then object id. No other state is restored.
        public SignatureFile readFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            SignatureFile e = new SignatureFile();
            e.setId(id);
            e.setObjectId(objectId);
            return e;
        }

        @Override
        public SignatureFile createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public BinderMember getCreator() {
        // The cached member is kept while its id matches the creator property. An empty or null id
        // clears it, and a changed id builds a new member under this file's object.
        String creatorId = super.getProperty("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            if (this.creator == null || !StringUtils.equals(this.creator.getId(), creatorId)) {
                BinderMember binderMember = new BinderMember();
                binderMember.setId(creatorId);
                binderMember.setObjectId(this.mObjectId);
                this.creator = binderMember;
            }
        } else {
            this.creator = null;
        }

        return this.creator;
    }

    /**
     * Builds a new resource entity on each call, or returns null when the property is null or
     * empty.
     */
    public BinderResource getConvertedPdf() {
        String pdfId = this.getProperty("converted_pdf_resource");
        if (null != pdfId && !pdfId.equals("")) {
            BinderResource entity = new BinderResource();
            entity.setId(pdfId);
            entity.setObjectId(this.mObjectId);
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Walks the signees in the returned order and returns the first one not yet submitted. For
     * example, with A submitted and B and C not, it returns B. It returns null when the list is
     * empty or every signee is submitted, and each call issues a new list request.
     */
    public BinderSignee getCurrentSignee() {
        List signees = this.getOrderedSignees();
        Iterator iterator = signees.iterator();

        BinderSignee signee;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            signee = (BinderSignee) iterator.next();
        } while (signee.isSubmitted());

        return signee;
    }

    @Override
    public BinderPage getFirstPage() {
        // Null when there are no pages. Otherwise it is the first entry of a fresh getPages call.
        List pages = this.getPages();
        return pages.size() > 0 ? (BinderPage) pages.get(0) : null;
    }

    @Override
    public String getName() {
        return super.getProperty("name");
    }

    public String getOrderNumber() {
        return super.getProperty("order_number");
    }

    public List<BinderSignee> getOrderedSignees() {
        // A new list is built on every call. Each non-null signee entry's id becomes a
        // BinderSignee under this file's object id, and a failed response leaves the list empty.
        // The contents seen by the caller depend on the listener having run before sendRequest
        // returns.
        final ArrayList list = new ArrayList();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setItemId(this.mId);
        request.setObjectId(this.mObjectId);
        request.addDataItem("property", "signee");
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    Iterator iterator = data.datasWithKey("signee").iterator();

                    while (iterator.hasNext()) {
                        JsonResponseData d = (JsonResponseData) iterator.next();
                        if (d != null) {
                            String signeeId = d.stringValueWithKey("id");
                            BinderSignee entity = new BinderSignee();
                            entity.setId(signeeId);
                            entity.setObjectId(SignatureFile.this.mObjectId);
                            list.add(entity);
                        }
                    }
                }

            }
        });
        return list;
    }

    /**
     * Keeps, in order, only signees with at least one element.
     */
    public List<BinderSignee> getOrderedSigneesToSign() {
        ArrayList list = new ArrayList();
        Iterator iterator = this.getOrderedSignees().iterator();

        while (iterator.hasNext()) {
            BinderSignee signee = (BinderSignee) iterator.next();
            if (signee.getElementCount() > 0) {
                list.add(signee);
            }
        }

        return list;
    }

    @Override
    public int getPageCount() {
        // Counts by fetching the whole page list.
        return this.getPages().size();
    }

    @Override
    public List<BinderPage> getPages() {
        // Mirrors getOrderedSignees but asks for the pages property and builds BinderPage entries.
        // A failed response leaves the list empty.
        final ArrayList list = new ArrayList();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setItemId(this.mId);
        request.setObjectId(this.mObjectId);
        request.addDataItem("property", "pages");
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    Iterator iterator = data.datasWithKey("pages").iterator();

                    while (iterator.hasNext()) {
                        JsonResponseData d = (JsonResponseData) iterator.next();
                        if (d != null) {
                            String pageId = d.stringValueWithKey("id");
                            BinderPage entity = new BinderPage();
                            entity.setId(pageId);
                            entity.setObjectId(SignatureFile.this.mObjectId);
                            list.add(entity);
                        }
                    }
                }

            }
        });
        return list;
    }

    public int getSignStatus() {
        return super.getPropertyIntValue("status");
    }

    @Override
    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    @Override
    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    @Override
    public boolean isServerFile() {
        return true;
    }

    public boolean isSigning() {
        return super.getPropertyBoolValue("is_signing");
    }

    public BinderSignee mySignee() {
        // Builds a new signee from my_signee on each call, and returns null when that id is empty
        // or absent.
        String signeeId = super.getProperty("my_signee");
        BinderSignee entity = null;
        if (!StringUtils.isEmpty(signeeId)) {
            entity = new BinderSignee();
            entity.setId(signeeId);
            entity.setObjectId(this.mObjectId);
        }

        return entity;
    }

    /**
     * Passes no result back to the caller. The response only produces a log line for success or
     * for the error code and description.
     */
    public void setSignStatus(boolean isSign) {
        JsonRequest request = new JsonRequest("SIGNATURE_SET_SIGNING");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setItemId(this.mId);
        request.setObjectId(this.mObjectId);
        request.addDataItem("is_signing", isSign);
        this.mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Log.i(SignatureFile.TAG, "setSignStatus: completed");
                } else {
                    Log.e(SignatureFile.TAG, "setSignStatus: errorCode={}, errorMsg={}", Integer.valueOf(response.getErrorCode()), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel in CREATOR.
        dest.writeString(this.getId());
        dest.writeString(this.getObjectId());
    }

}
