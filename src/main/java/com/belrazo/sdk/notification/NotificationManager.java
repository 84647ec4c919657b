/*
 * Declares the SDK notification API: type codes returned by getValidNotificationType, push
 * device-token registration, and asynchronous fetching of the chat or meet that a notification
 * Intent refers to.
 */
package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

public interface NotificationManager {

    int TYPE_UNKNOWN = 0;
    int TYPE_CHAT = 100;
    int TYPE_MEET = 200;

    void setNotificationDeviceToken(final String deviceToken);
    void useBuiltInPushNotification(final String deviceToken);

    void fetchChatFromChatNotification(final Intent intent, final ApiCallback<Chat> callback);
    void fetchMeetFromMeetNotification(final Intent intent, final ApiCallback<Meet> callback);
}
