/*
 * Polls the server for recent notifications and unread private messages and turns new ones into
 * status-bar notifications. onHandleIntent builds up to two sub-requests from preferences, each
 * paired with a notification id: 1003 for replies or requests, 1004 for messages. It sends them in
 * one batched call and hands each result, matched by position, to handleNotificatoinResult. That
 * method compares the newest item id with the one stored in preferences, so each item notifies
 * once, and it cancels the notification when nothing is unread. Sound and vibration are added only
 * while a stored per-kind flag is unset, and the flag is then set.
 */
package com.taldenix.android.nativeapp.action;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldenix.android.BadgeShowActivity;
import com.taldenix.android.CommentActivity;
import com.taldenix.android.MessagesActivity;
import com.taldenix.android.NotiTabRadioButtonActivity;
import com.taldenix.android.UserSummaryOthersActivity;
import com.taldenix.android.VenueSummaryActivity;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DataUtil;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NotificationUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResourcesUtil;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.NotificationNewType;
import com.taldenix.android.nativeapp.constant.Source;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.MessageForList;
import com.taldenix.android.nativeapp.model.MessagesList;
import com.taldenix.android.nativeapp.model.NotificationNew;
import com.taldenix.android.nativeapp.model.NotificationsNew;
import com.taldenix.android.nativeapp.model.StatusesShow;

import java.util.ArrayList;
import java.util.List;

public class NotificationCheckService extends IntentService {
    private static final String SERVICE_NAME = NotificationCheckService.class.getName();
    private final Logger logger = Logger.getInstance(getClass());

    public NotificationCheckService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (PrefUtil.isNotificationIsOn(context)) {
            try {
                // The two lists grow in step: index i of notificationIds names the id whose
                // request sits at index i of jsonStringList.
                List<Integer> notificationIds = new ArrayList<Integer>();
                List<String> jsonStringList = new ArrayList<String>();
                // reply
                if (PrefUtil.isNotificationReplyIsOn(context)) {
                    notificationIds.add(1003);
                    // Chooses the type list for the reply query: toTypesForNewList when request
                    // alerts are also on, toTypesForList otherwise.
                    if (PrefUtil.isNotificationRequestIsOn(context)) {
                        jsonStringList.add(JsonUtil.toRecentNotificaionJsonArrayString("1", "1", NotificationNewType.toTypesForNewList(), "20131128"));
                    } else {
                        jsonStringList.add(JsonUtil.toRecentNotificaionJsonArrayString("1", "1", NotificationNewType.toTypesForList(), "20131128"));
                    }
                }
                // only request
                else if (PrefUtil.isNotificationRequestIsOn(context)) {
                    notificationIds.add(1003);
                    // Only friend_follow items are requested, yet the result goes through the same
                    // id 1003 handling as replies.
                    jsonStringList.add(JsonUtil.toRecentNotificaionJsonArrayString("1", "1", "friend_follow", "20131128"));
                }
                // unread pm
                if (PrefUtil.isNotificationUnreadPmIsOn(context)) {
                    notificationIds.add(1004);
                    jsonStringList.add(JsonUtil.toUnreadPmNotificaionJsonArrayString());
                }

                // When every kind is switched off, both lists are empty and no request is sent.
                if (notificationIds.size() > 0) {
                    APIAgent agent = ActivityUtil.getAgent(context);
                    String json = agent.doMultiapi(PrefUtil.getAuthorization(context), JsonUtil.toJsonArrayString(jsonStringList));
                    logger.d("notification: " + json);
                    // Results are paired with ids by position, in the order the sub-requests were
                    // added above.
                    List<String> result = JsonUtil.toStringArray(json);
                    for (int i = 0; i < result.size(); i++) {
                        handleNotificatoinResult(context, notificationIds.get(i), result.get(i));
                    }
                }
            } catch (Exception e) {
                // Any failure, from the network call to parsing or notifying, is logged and ends
                // this run.
                logger.e(e.getMessage(), e);
            }
        }
    }

    /**
     * For id 1003, a notification is raised only when there are unread items and the newest item
     * id differs from the stored one. The new id is saved before notifying, so repeated polls stay
     * silent. Example: stored "a", newest "b" → save "b" and notify; next poll still newest "b" →
     * nothing.
     */
    private void handleNotificatoinResult(Context context, int notificationId, String result) throws Exception {
        if (notificationId == 1003) {
            NotificationsNew notificationJie = JsonUtil.toNotificationsNew(result);

            if (notificationJie.getNum_unread() > 0 && notificationJie.getItems() != null && notificationJie.getItems().size() > 0) {
                String previousId = PrefUtil.getNotificationReplyLastestId(context);
                String lastestId = notificationJie.getItems().get(0).getId();
                if (!lastestId.equals(previousId)) {
                    PrefUtil.saveNotificationReplyLastestId(context, lastestId);
                    notifyUserRecentNotifications(context, notificationJie);
                }
            } else {
                // Nothing unread, or an empty item list: the shown 1003 notification is cleared.
                NotificationUtil.cancel(context, notificationId);
            }
        } else if (notificationId == 1002) {
        } else if (notificationId == 1004) {
            MessagesList messagesList = JsonUtil.toMessagesList(result);
            // Messages follow the same newest-id rule, with the first message taken as the newest.
            if (messagesList.getNumUnreadMessages() > 0) {
                String previousId = PrefUtil.getNotificationUnreadPmLastestId(context);
                String lastestId = messagesList.getMessages().get(0).getId();
                if (!lastestId.equals(previousId)) {
                    PrefUtil.saveNotificationUnreadPmLastestId(context, lastestId);
                    notifyUserUnreadPmNitifications(context, messagesList);
                }
            } else {
                NotificationUtil.cancel(context, notificationId);
            }
        }
    }

    /**
     * Replaces the 1003 notification: cancels the old one, builds a new one, posts it, then
     * broadcasts a refresh.
     */
    private void notifyUserRecentNotifications(Context context, NotificationsNew notificationJie) {
        NotificationUtil.cancel(context, 1003);
        String taldenix = ResourcesUtil.getString(context, "app_name");
        String notifications = ResourcesUtil.getString(context, "text_notifications");

        Notification notification = createNotification(context, ResourcesUtil.getDrawableId(context, "ic_stat_comment"), taldenix + " " + notifications);
        // Sound and vibration are added only while the stored reply-exists flag is false; setting
        // it keeps later updates silent while the flag stays true.
        if (!PrefUtil.isNotificationReplyExist(context)) {
            setNotificationVibrateAndSound(context, notification);
            PrefUtil.saveNotificationReplyExistState(context, true);
        }

        String notificationTitle;
        String notificationContent;
        Intent intent;
        PendingIntent pi;
        int checkinNum = notificationJie.getNum_unread();
        // More than one unread item gives a count title, empty text and a tap that opens the
        // notification tab with the whole list. Exactly one unread item gives its text and a
        // screen chosen by its link.
        if (checkinNum > 1) {
            notificationTitle = ResourcesUtil.getString(context, "text_notification_reply_title", checkinNum);
            notificationContent = "";
            intent = new Intent(context, NotiTabRadioButtonActivity.class);
            intent.putExtra("jie_notification", notificationJie);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for equal intents
            // and overwrites its extras, so a tap carries the latest list.
            pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            NotificationNew firstNotificationSingle = notificationJie.getItems().get(0);
            notificationTitle = ResourcesUtil.getString(context, "text_notification_reply_title", checkinNum);
            notificationContent = getNotificationReplyContent(context, firstNotificationSingle);
            intent = getNotificationActionIntent(context, firstNotificationSingle, notificationJie);
            // A blocked intent returns before posting and before the refresh broadcast. The newest
            // id was already saved, so this item is not offered again.
            if (intent.getBooleanExtra("key_block_notification", false))
                return;// block
            pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // recoverBuilder turns the legacy Notification into a builder so the title, text and click
        // intent can be added.
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(notificationTitle).setContentText(notificationContent).setContentIntent(pi).build();
        NotificationUtil.notify(context, notification, 1003);

        sendRefreshNotificationNum();
    }

    /**
     * Same cancel-and-rebuild pattern for id 1004; a tap always opens the messages screen, and no
     * refresh broadcast is sent.
     */
    private void notifyUserUnreadPmNitifications(Context context, MessagesList messagesList) {
        NotificationUtil.cancel(context, 1004);
        String taldenix = ResourcesUtil.getString(context, "app_name");
        String notifications = ResourcesUtil.getString(context, "text_notifications");

        Intent intent = new Intent(context, MessagesActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = createNotification(context, ResourcesUtil.getDrawableId(context, "ic_stat_pm"), taldenix + " " + notifications);
        if (!PrefUtil.isNotificationUnreadPmExist(context)) {
            setNotificationVibrateAndSound(context, notification);
            PrefUtil.saveNotificationUnreadPmExistState(context, true);
        }

        String notificationTitle, notificationContent;
        if (messagesList.getNumUnreadMessages() > 1) {
            notificationTitle = ResourcesUtil.getString(context, "text_notification_unread_pm", messagesList.getNumUnreadMessages());
            notificationContent = "";
        } else {
            MessageForList firstMessage = messagesList.getMessages().get(0);
            // For a single message, the title names the peer using getAlternativeString over nick
            // and name, and the body becomes the text.
            notificationTitle = ResourcesUtil.getString(context, "text_notification_someone_send_pm_to_you", DataUtil.getAlternativeString(firstMessage.getPeer().getNick(),
                    firstMessage.getPeer().getName()));
            notificationContent = firstMessage.getBody();
        }
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(notificationTitle).setContentText(notificationContent).setContentIntent(pi).build();
        NotificationUtil.notify(context, notification, 1004);
    }

    /**
     * Joins every data segment's text with no separator; an item with no segments gives an empty
     * string.
     */
    private String getNotificationReplyContent(Context context, NotificationNew notificationSingle) {
        String content = "";
        for (NotificationNew.Data data : notificationSingle.getDatas()) {
            content += data.getText();
        }
        return content;
    }

    /**
     * Maps the item's link type to a target screen. A status first fetches the status and opens
     * comments; a user opens a profile; badge and location screens also get the notification id.
     * An unknown type, or a failed status fetch, falls back to the notification tab with the full
     * list.
     */
    private Intent getNotificationActionIntent(Context context, NotificationNew notificationSingle, NotificationsNew notificationJie) {
        Intent intent = null;
        NotificationNew.Link link = notificationSingle.getLink();
        if (link.getType().equals(NotificationNewType.STATUS.getName())) {
            try {
                APIAgent agent = ActivityUtil.getAgent(context);
                String json = agent.doStatusesShowNew(PrefUtil.getAuthorization(context), link.getValue(), "20121017");
                logger.d(json);
                StatusesShow statusesShow = JsonUtil.toStatusesShowApiver20121017(json);

                intent = new Intent(context, CommentActivity.class);
                // Putting the status id in the action makes intents for different statuses
                // unequal, so PendingIntent reuse keeps them apart.
                intent.setAction("com.taldenix.android" + link.getValue());
                CommonEvent ce = new CommonEvent(statusesShow);
                // Tip events are flagged so the caller drops the notification.
                if (ce.getType().endsWith(EventsType.TIP.getValueString())) {
                    intent.putExtra("key_block_notification", true);
                }
                intent.putExtra("common_event", ce);
            } catch (Exception e) {
                logger.e(e.getMessage(), e);
            }
        } else if (link.getType().equals(NotificationNewType.USER.getName())) {
            intent = new Intent(context, UserSummaryOthersActivity.class);
            intent.putExtra("id", link.getValue());
        } else if (link.getType().equals(NotificationNewType.BADGE.getName())) {
            intent = new Intent(context, BadgeShowActivity.class);
            intent.putExtra("source_name", Source.NOTIFICATION_PUSH);
            intent.putExtra("isuserbadge", true);
            intent.putExtra("badge_id", link.getValue());
            intent.putExtra("uid", PrefUtil.getUserId(context));
            intent.putExtra("id_notifications", notificationSingle.getId());
        } else if (link.getType().equals(NotificationNewType.LOCATION.getName())) {
            intent = new Intent(context, VenueSummaryActivity.class);
            intent.putExtra("guid", link.getValue());
            intent.putExtra("id_notifications", notificationSingle.getId());
        }

        if (intent == null) {
            intent = new Intent(context, NotiTabRadioButtonActivity.class);
            intent.putExtra("jie_notification", notificationJie);
        }

        return intent;
    }

    private Notification createNotification(Context context, int iconId, CharSequence tickerText) {
        Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * Adds default sound, vibration, both or neither, each according to its own preference.
     */
    private void setNotificationVibrateAndSound(Context context, Notification notification) {
        if (PrefUtil.isNotificationChimeIsOn(context)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (PrefUtil.isNotificationVibrateIsOn(context)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * Broadcasts that the notification count changed; sent only after a reply notification is
     * posted.
     */
    private void sendRefreshNotificationNum() {
        Intent intent = new Intent("com.taldenix.android.intent.action.REFRESH_NOTIFICATIONS");
        sendBroadcast(intent);
        logger.d("Sending update notifcation center boardcast!");
    }
}
