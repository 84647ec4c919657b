/*
 * Holds a bot's name and resource URL and resolves its picture URL by asking
 * MyProfileInteractorImpl to read that URL as an app resource. The result reaches pictureUrl
 * through a callback, so getPictureUrl returns whatever the field holds at the moment the request
 * call returns.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.apache.commons.lang3.StringUtils;

public class Bot extends EntityBase {
    private String name;
    private String url;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    /**
     * Each call with a non-empty url starts a new read, and an error leaves pictureUrl unchanged.
     * A null or empty url just returns the stored value.
     */
    public String getPictureUrl() {
        if (!StringUtils.isEmpty(url)) {
            MyProfileInteractorImpl.getInstance().readAppResource(url, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    updatePictureUrl((String) data);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                public void updatePictureUrl(String data) {
                    pictureUrl = data;
                }
            });
        }
        return pictureUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Bot{");
        sb.append("mName='").append(name).append('\'');
        sb.append(", mUrl='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
