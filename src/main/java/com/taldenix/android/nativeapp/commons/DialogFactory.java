/*
 * Builds the app's dialogs through static factory methods. Each method takes the Context or
 * Activity that will own the dialog and returns the dialog unshown; createSendMessageDialog can
 * also return null. Texts come mostly from ResourcesUtil.getString by resource name, and a few
 * come straight from R ids. The button and item listeners do the follow-up work: starting
 * activities or a service, finishing or signing out, calling a StatusesLikeTasker or
 * EventTimeDeleter, or opening a further dialog. Several dialogs are kept by an Activity under
 * DialogId keys, and their listeners call removeDialog so the next showDialog builds a fresh
 * instance.
 */
package com.taldenix.android.nativeapp.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.taldenix.android.AddFriendFromMailNewActivity;
import com.taldenix.android.R;
import com.taldenix.android.SpecialErrorActivity;
import com.taldenix.android.UserSummaryNewbieActivity;
import com.taldenix.android.UserSummaryOthersActivity;
import com.taldenix.android.VenueListShowActivity;
import com.taldenix.android.nativeapp.action.EventTimeDeleter;
import com.taldenix.android.nativeapp.action.StatusesLikeTasker;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.constant.EventsType;
import com.taldenix.android.nativeapp.constant.RequestCodeId;
import com.taldenix.android.nativeapp.contacts.SendMessageService;
import com.taldenix.android.nativeapp.model.CommonEvent;
import com.taldenix.android.nativeapp.model.EventsList;
import com.taldenix.android.nativeapp.model.Venue;

/**
 * Holds no state, so the dialogs share nothing except the DialogId keys that some listeners clear
 * on their owning activity.
 */
public class DialogFactory {

    /**
     * Returns an indeterminate spinner with the loading message. Because it is not cancelable,
     * back and outside taps leave it up, so whoever shows it must also dismiss or remove it.
     */
    public static Dialog createLoadingDialog(Context context) {
        ProgressDialog loadingDialog = new ProgressDialog(context) {
            // Returning false keeps the search key from opening search on top of the spinner.
            @Override
            public boolean onSearchRequested() {
                // disable search button in loading dialog
                return false;
            }
        };

        loadingDialog.setMessage(ResourcesUtil.getString(context, "message_loading"));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

    /**
     * One-button notice that shows the given text under the small-tip title. Confirm only
     * dismisses, so nothing runs after the user closes it.
     */
    public static Dialog createWarningDialog(Context context, String text) {
        AlertDialog.Builder builder = new Builder(context);
        builder.setMessage(text);
        builder.setTitle(ResourcesUtil.getString(context, "text_small_tip"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "text_confirm"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        // The dialog is created but not shown; the caller decides when to show it, and whether it
        // is managed under a DialogId.
        return builder.create();
    }

    /**
     * Confirm opens AddFriendFromMailNewActivity with show_welcome_bar set to true and then
     * dismisses. There is no negative button, so back is the only other way out, and it starts
     * nothing.
     */
    public static Dialog createWelcomeDialog(final Context context) {

        Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(ResourcesUtil.getString(context, "welcome_dialog_text"));
        builder.setTitle(ResourcesUtil.getString(context, "welcome_dialog_title"));

        builder.setPositiveButton(ResourcesUtil.getString(context, "welcome_dialog_start"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent welcomeIntent = new Intent(context, AddFriendFromMailNewActivity.class);
                        welcomeIntent.putExtra("show_welcome_bar", true);
                        // No FLAG_ACTIVITY_NEW_TASK is set, so the captured Context is expected to
                        // be an Activity.
                        context.startActivity(welcomeIntent);
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Quit prompt. The quit button chooses between ActivityUtil.doSignOut and
     * ActivityUtil.doFinishApp depending on whether the account is saved, then finishes this
     * activity. Cancel only dismisses.
     */
    public static Dialog createQuitDialog(final Activity context) {
        Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "message_quit_tip"));
        builder.setTitle(ResourcesUtil.getString(context, "message_quit_title"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "message_quit_quit"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before anything finishes, so the dialog window is not left
                        // attached to an activity that is about to close.
                        dialog.dismiss();

                        // With no saved account, quitting goes through doSignOut; with a saved
                        // account it goes through doFinishApp instead.
                        if (!PrefUtil.isSaveAccount(context)) {
                            ActivityUtil.doSignOut(context, true);
                        } else {
                            ActivityUtil.doFinishApp(context, false);
                        }
                        // Runs in both branches, after the sign-out or finish-app call has
                        // returned.
                        context.finish();
                    }
                });
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        return builder.create();
    }

    /**
     * Confirm dismisses and finishes the calling activity; cancel only dismisses and leaves the
     * activity open.
     */
    public static Dialog createDropTextDialog(Context context) {
        // The cast happens while the dialog is being built, so a non-Activity context fails here
        // with ClassCastException and not later inside the click handler.
        final Activity activity = (Activity) context;
        Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "message_droptext_tip"));
        builder.setTitle(ResourcesUtil.getString(context, "text_sync_back"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "text_confirm"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        return builder.create();
    }

    /**
     * Wifi prompt. The setting button opens the wireless settings screen and keeps this activity
     * alive. Cancel finishes the activity, so declining closes the calling screen.
     */
    public static Dialog createSettingWifiDialog(Context context) {
        final Activity activity = (Activity) context;
        Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "message_setting_wifi"));
        builder.setTitle(ResourcesUtil.getString(context, "text_small_tip"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "text_setting"),
                new DialogInterface.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is not finished here, so the user comes back to it after
                        // leaving the settings screen.
                        dialog.dismiss();
                        activity.startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }

                });
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Unlike the location prompt, cancelling here ends the calling activity.
                        activity.finish();
                    }
                });
        return builder.create();
    }

    /**
     * Location prompt. The setting button opens the location source settings and cancel only
     * dismisses, so the activity keeps running either way.
     */
    public static Dialog createSettingLocationDialog(Context context) {
        final Activity activity = (Activity) context;
        // Removes the managed DialogId.LOADING spinner as soon as this dialog is built, even if
        // the returned dialog is never shown. The next showDialog for that id then creates a new
        // spinner.
        activity.removeDialog(DialogId.LOADING);
        Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "message_setting_location"));
        builder.setTitle(ResourcesUtil.getString(context, "text_small_tip"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "text_setting"),
                new DialogInterface.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                });
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Confirms deleting the event with the given id. Only the delete button calls
     * doDeleteTimeline, after dismissing; cancel does nothing else. The id and the deleter are
     * captured when the dialog is built.
     */
    public static Dialog createDeleteDialog(Context context, final String id,
            final EventTimeDeleter eventTimeDeleter) {
        Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourcesUtil.getString(context, "text_confirm_delete"));
        builder.setTitle(ResourcesUtil.getString(context, "text_delete"));
        builder.setPositiveButton(ResourcesUtil.getString(context, "text_delete"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // eventTimeDeleter is dereferenced without a check, so createOptionDialog
                        // builds this dialog only after testing the deleter for null.
                        eventTimeDeleter.doDeleteTimeline(id);
                    }
                });
        builder.setNegativeButton(ResourcesUtil.getString(context, "message_quit_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        return builder.create();
    }

    /**
     * Builds the long-press menu for one timeline event. The item list depends on the event type
     * and on isSelf, and the click handler maps the chosen index back using the same tests.
     * Changing one side means changing the other. The context is cast to Activity throughout and
     * to StatusesLikeTasker for the like item, so it must be both.
     */
    public static Dialog createOptionDialog(final Context context,
            final EventsList.Event longclickTimeline, final EventTimeDeleter eventTimeDeleter) {
        // The type string is compared against EventsType values in both halves; a type that
        // matches none falls into the generic branch of each.
        final String type = longclickTimeline.getType();

        boolean _show_delete = false;
        // isSelf is true when the event author's id equals the stored user id. Only then is a
        // delete entry offered. A null author id throws here.
        if (longclickTimeline.getUser().getId().equals(PrefUtil.getUserId(context))) {
            _show_delete = true;
        }

        // Copied into a final local so the anonymous click listener can read it.
        final boolean isSelf = _show_delete;

        // cancelLike and makeLike are alternatives for index 0, picked by isLike(), so the same
        // index toggles the like either way.
        String cancelLike = ResourcesUtil.getString(context, "text_cancel");
        String makeLike = ResourcesUtil.getString(context, "text_make_like");
        String text_checkin_info = ResourcesUtil.getString(context, "content_view_venue");
        String text_comment_count = ResourcesUtil.getString(context,
                "content_view_all_comments_count");
        // The profile label is formatted with the author's display name, chosen by
        // DataUtil.getAlternativeString from the nick and the name.
        String text_user_info = ResourcesUtil.getString(context,
                "content_view_someone_profile", DataUtil.getAlternativeString(longclickTimeline
                        .getUser().getNick(), longclickTimeline.getUser().getName()));

        String delete = ResourcesUtil.getString(context, "text_delete");
        String view_venuelist = ResourcesUtil.getString(context, "text_visit_venuelist");
        // Each branch fixes what every index means. For example, a CHECKIN by the user gives like,
        // comments, profile, venue, delete, so index 3 opens the venue and 4 deletes. By someone
        // else the same list stops at the venue.
        String[] items = null;
        if ((EventsType.CHECKIN.getValueString().equals(type))
                || (EventsType.TIP.getValueString().equals(type))
                || (EventsType.SCHEDULE.getValueString().equals(type))
                || (EventsType.PHOTO.getValueString().equals(type))) {
            if (!isSelf) {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        text_user_info, text_checkin_info
                };
            } else {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        text_user_info, text_checkin_info, delete
                };
            }
        } else if (EventsType.VENUE_FOLLOW.getValueString().equals(type)) {
            // For VENUE_FOLLOW, index 0 is the author's profile and 1 is the venue. There is no
            // like, comment or delete entry, whoever the author is.
            items = new String[] {
                    ResourcesUtil.getString(context, "content_view_someone_profile",
                            DataUtil.getAlternativeString(longclickTimeline.getUser().getNick(),
                                    longclickTimeline.getUser().getName())),
                    ResourcesUtil.getString(context, "content_view_venue")
            };
        } else if (EventsType.FOLLOW.getValueString().equals(type)) {
            // For FOLLOW, index 0 is the author's profile and 1 is the followed user's profile,
            // taken from getToUser.
            items = new String[] {
                    ResourcesUtil.getString(context, "content_view_someone_profile",
                            DataUtil.getAlternativeString(longclickTimeline.getUser().getNick(),
                                    longclickTimeline.getUser().getName())),
                    ResourcesUtil.getString(context, "content_view_someone_profile",
                            DataUtil.getAlternativeString(longclickTimeline.getToUser().getNick(),
                                    longclickTimeline.getToUser().getName()))
            };
        } else if (EventsType.PHOTO_TAG.getValueString().equals(type)) {
            // PHOTO_TAG offers only like, comments and profile, with no delete even for the user's
            // own event. Its clicks go through the generic branch at indices 0 to 2.
            items = new String[] {
                    longclickTimeline.isLike() ? cancelLike : makeLike,
                    ResourcesUtil.getString(context, "content_view_all_comments_count"),
                    ResourcesUtil.getString(context, "content_view_someone_profile",
                            DataUtil.getAlternativeString(longclickTimeline.getUser().getNick(),
                                    longclickTimeline.getUser().getName()))
            };
        } else if (EventsType.VENUELIST_FAV.getValueString().equals(type)
                || EventsType.VENUELIST_ITEM_FAV.getValueString().equals(type)) {
            // Venue list favourites put the venue list at index 2 and the profile at 3, the
            // reverse of the generic order, and add delete at 4 for the user's own event.
            if (!isSelf) {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        view_venuelist, text_user_info
                };
            } else {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        view_venuelist, text_user_info, delete
                };
            }
        } else {
            // Any other type, including unknown ones, gets like, comments and profile, plus delete
            // at index 3 for the user's own event. The handler's index 3 checks the type to tell
            // this delete apart from the venue entry of the check-in group.
            if (!isSelf) {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        text_user_info
                };
            } else {
                items = new String[] {
                        longclickTimeline.isLike() ? cancelLike : makeLike, text_comment_count,
                        text_user_info, delete
                };
            }
        }

        // The title and items are fixed when the dialog is created, so a cached instance would
        // keep showing the first event's menu. Every click and every cancel therefore removes
        // DialogId.OPTION.
        return new AlertDialog.Builder(context)
                .setTitle(ResourcesUtil.getString(context, "text_option"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    public void onClick(DialogInterface dialog, int choice) {
                        // Dispatch repeats the item builder's type tests in the same order, except
                        // that PHOTO_TAG and the check-in group share the final branch.
                        if (EventsType.VENUE_FOLLOW.getValueString().equals(type)) {
                            if (choice == 0) {
                                String id = longclickTimeline.getUser().getId();
                                // Opening one's own profile goes to UserSummaryNewbieActivity and
                                // anyone else's to UserSummaryOthersActivity; both get the id and
                                // the user object.
                                if (!PrefUtil.getUserId(context).equals(id)) {
                                    Intent i = ActivityUtil.getActivityIntent(context,
                                            "UserSummaryOthersActivity");
                                    i.putExtra("id", id);
                                    i.putExtra("user", longclickTimeline.getUser());
                                    ((Activity) context).startActivity(i);
                                } else {
                                    Intent i = ActivityUtil.getActivityIntent(context,
                                            "UserSummaryNewbieActivity");
                                    i.putExtra("id", id);
                                    i.putExtra("user", longclickTimeline.getUser());
                                    ((Activity) context).startActivity(i);
                                }
                            } else {
                                if (choice == 1) {
                                    Intent i = ActivityUtil.getActivityIntent(context,
                                            "VenueSummaryActivity");
                                    // The venue screen is keyed by the location guid, so
                                    // getLocation() must be non-null for this event type.
                                    i.putExtra("guid", longclickTimeline.getLocation().getGuid());
                                    i.putExtra("venue_name", longclickTimeline.getLocation()
                                            .getName());
                                    ((Activity) context).startActivity(i);
                                }
                            }
                        } else if (EventsType.FOLLOW.getValueString().equals(type)) {
                            // Index 0 resolves the author's profile the same way as in the
                            // VENUE_FOLLOW branch.
                            if (choice == 0) {

                                String id = longclickTimeline.getUser().getId();
                                if (!PrefUtil.getUserId(context).equals(id)) {
                                    Intent i = ActivityUtil.getActivityIntent(context,
                                            "UserSummaryOthersActivity");
                                    i.putExtra("id", id);
                                    i.putExtra("user", longclickTimeline.getUser());
                                    ((Activity) context).startActivity(i);
                                } else {
                                    Intent i = ActivityUtil.getActivityIntent(context,
                                            "UserSummaryNewbieActivity");
                                    i.putExtra("id", id);
                                    i.putExtra("user", longclickTimeline.getUser());
                                    ((Activity) context).startActivity(i);
                                }
                            } else {
                                if (choice == 1) {
                                    // For the followed user only the id is passed, not the user
                                    // object, and the activity classes are referenced directly
                                    // instead of through ActivityUtil.getActivityIntent.
                                    if (!PrefUtil.getUserId(context).equals(
                                            longclickTimeline.getToUser().getId())) {
                                        Intent i = new Intent(context,
                                                UserSummaryOthersActivity.class);
                                        i.putExtra("id", longclickTimeline.getToUser().getId());
                                        ((Activity) context).startActivity(i);
                                    } else {
                                        Intent i = new Intent(context,
                                                UserSummaryNewbieActivity.class);
                                        i.putExtra("id", longclickTimeline.getToUser().getId());
                                        ((Activity) context).startActivity(i);
                                    }
                                }
                            }
                        } else if (EventsType.VENUELIST_FAV.getValueString().equals(type)
                                || EventsType.VENUELIST_ITEM_FAV.getValueString().equals(type)) {
                            // The self and non-self lists share indices 0 to 3 here. Only the self
                            // list has delete at index 4.
                            if (isSelf) {
                                switch (choice) {
                                    // Index 0 toggles the like through the hosting activity, which
                                    // must implement StatusesLikeTasker or this cast throws.
                                    case 0:
                                        ((StatusesLikeTasker) context)
                                                .doUpdateLikeTask(longclickTimeline);
                                        break;
                                    case 1:
                                        // Comments open for a result with COMMENT_NOREFRESH, which
                                        // comes back to the hosting activity's onActivityResult.
                                        Intent i = ActivityUtil.getActivityIntent(context,
                                                "CommentActivity");
                                        i.putExtra("common_event", new CommonEvent(longclickTimeline));
                                        ((Activity) context).startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
                                        break;
                                    case 2:
                                        // The venue list opens only when the event carries a list
                                        // with a non-empty id; otherwise this choice does nothing.
                                        if (longclickTimeline.getVenuelist() != null
                                                && !TextUtils.isEmpty(longclickTimeline
                                                        .getVenuelist().getId())) {
                                            Intent j = new Intent(context,
                                                    VenueListShowActivity.class);
                                            j.putExtra("venuelist_id", longclickTimeline
                                                    .getVenuelist().getId());
                                            j.putExtra("venuelist_name", longclickTimeline
                                                    .getVenuelist().getTitle());
                                            context.startActivity(j);
                                        }
                                        break;
                                    case 3:
                                        String id = longclickTimeline.getUser().getId();
                                        if (!PrefUtil.getUserId(context).equals(id)) {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryOthersActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        } else {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryNewbieActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        }
                                        break;
                                    case 4:
                                        // Delete shows a second confirmation instead of deleting
                                        // at once. Without a deleter the item is listed but does
                                        // nothing.
                                        if (eventTimeDeleter != null) {
                                            DialogFactory.createDeleteDialog(context,
                                                    longclickTimeline.getId(), eventTimeDeleter)
                                                    .show();
                                        }
                                }
                            } else {
                                // Same mapping as the self case minus index 4, since this list has
                                // no delete entry.
                                switch (choice) {
                                    case 0:
                                        ((StatusesLikeTasker) context)
                                                .doUpdateLikeTask(longclickTimeline);
                                        break;
                                    case 1:
                                        Intent i = ActivityUtil.getActivityIntent(context,
                                                "CommentActivity");
                                        i.putExtra("common_event", new CommonEvent(longclickTimeline));
                                        ((Activity) context).startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
                                        break;
                                    case 2:
                                        if (longclickTimeline.getVenuelist() != null
                                                && !TextUtils.isEmpty(longclickTimeline
                                                        .getVenuelist().getId())) {
                                            Intent j = new Intent(context,
                                                    VenueListShowActivity.class);
                                            j.putExtra("venuelist_id", longclickTimeline
                                                    .getVenuelist().getId());
                                            j.putExtra("venuelist_name", longclickTimeline
                                                    .getVenuelist().getTitle());
                                            // Only this non-self path adds the caller extra naming
                                            // the dialog as the origin.
                                            j.putExtra("caller", "dialog_factory");
                                            context.startActivity(j);
                                        }
                                        break;
                                    case 3:
                                        String id = longclickTimeline.getUser().getId();
                                        if (!PrefUtil.getUserId(context).equals(id)) {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryOthersActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        } else {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryNewbieActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        }
                                        break;
                                }
                            }

                        } else {
                            // For non-self events index 3 always means the venue. Only the
                            // check-in group's list has a fourth item here, so other types never
                            // reach it.
                            if (!isSelf) {
                                switch (choice) {
                                    case 0:
                                        ((StatusesLikeTasker) context)
                                                .doUpdateLikeTask(longclickTimeline);
                                        break;
                                    case 1:
                                        Intent i = ActivityUtil.getActivityIntent(context,
                                                "CommentActivity");
                                        i.putExtra("common_event", new CommonEvent(longclickTimeline));
                                        ((Activity) context).startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
                                        break;
                                    case 2:
                                        String id = longclickTimeline.getUser().getId();
                                        if (!PrefUtil.getUserId(context).equals(id)) {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryOthersActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        } else {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryNewbieActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        }
                                        break;
                                    case 3:
                                        {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "VenueSummaryActivity");
                                            j.putExtra("guid", longclickTimeline.getLocation()
                                                    .getGuid());
                                            j.putExtra("venue_name", longclickTimeline
                                                    .getLocation().getName());
                                            ((Activity) context).startActivity(j);
                                        }
                                        break;
                                }

                            } else {
                                // For the user's own events index 3 depends on the type: the venue
                                // for the check-in group, delete for the generic types whose
                                // fourth item is delete. Index 4 exists only in the check-in
                                // group's list.
                                switch (choice) {
                                    case 0:
                                        ((StatusesLikeTasker) context)
                                                .doUpdateLikeTask(longclickTimeline);
                                        break;
                                    case 1:
                                        Intent i = ActivityUtil.getActivityIntent(context,
                                                "CommentActivity");
                                        i.putExtra("common_event", new CommonEvent(longclickTimeline));
                                        ((Activity) context).startActivityForResult(i, RequestCodeId.COMMENT_NOREFRESH);
                                        break;
                                    case 2:
                                        String id = longclickTimeline.getUser().getId();
                                        if (!PrefUtil.getUserId(context).equals(id)) {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryOthersActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        } else {
                                            Intent j = ActivityUtil.getActivityIntent(context,
                                                    "UserSummaryNewbieActivity");
                                            j.putExtra("id", id);
                                            j.putExtra("user", longclickTimeline.getUser());
                                            ((Activity) context).startActivity(j);
                                        }
                                        break;
                                    case 3:
                                        // These are the same four types that received a venue
                                        // entry at index 3 in the item builder.
                                        if (EventsType.CHECKIN.getValueString().equals(type)
                                                || EventsType.TIP.getValueString().equals(type)
                                                || EventsType.SCHEDULE.getValueString().equals(type)
                                                || EventsType.PHOTO.getValueString().equals(type)) {
                                            {
                                                Intent j = ActivityUtil.getActivityIntent(context,
                                                        "VenueSummaryActivity");
                                                j.putExtra("guid", longclickTimeline.getLocation()
                                                        .getGuid());
                                                j.putExtra("venue_name", longclickTimeline
                                                        .getLocation().getName());
                                                ((Activity) context).startActivity(j);
                                            }
                                        } else {
                                            // without a venue item, the fourth entry is delete
                                            if (eventTimeDeleter != null) {
                                                // Reached for generic types, where the fourth item
                                                // is delete, so it opens the same confirmation as
                                                // index 4.
                                                DialogFactory.createDeleteDialog(context,
                                                        longclickTimeline.getId(), eventTimeDeleter)
                                                        .show();
                                            }
                                        }
                                        break;
                                    case 4:
                                        if (eventTimeDeleter != null) {
                                            DialogFactory.createDeleteDialog(context,
                                                    longclickTimeline.getId(), eventTimeDeleter)
                                                    .show();
                                        }

                                        break;
                                }
                            }
                        }
                        ((Activity) context).removeDialog(DialogId.OPTION);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling with back or an outside tap also drops the cached menu, matching
                    // the click path.
                    public void onCancel(DialogInterface dialog) {
                        ((Activity) context).removeDialog(DialogId.OPTION);
                    }
                }).create();
    }

    /**
     * Offers changing the cover or cancelling. Index 0 calls ActivityUtil.pickImageFromJPCamera
     * with the activity. Index 1 and any other index do nothing beyond the list dialog closing
     * itself on the click.
     */
    public static Dialog createPickPhotoTipDialog(final Activity activity) {
        String[] items = new String[] {
                ResourcesUtil.getString(activity, "text_user_change_cover"),
                ResourcesUtil.getString(activity, "text_cancel")
        };
        Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourcesUtil.getString(activity, "text_user_cover_tip"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ActivityUtil.pickImageFromJPCamera(activity);
                                break;
                            case 1:
                                break;
                            default:
                                break;
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Index 0 picks an image through pickImageFromGallery and index 1 through pickImageFromCamera;
     * both helpers receive the activity that owns the dialog.
     */
    public static Dialog createPickPhotoDialog(final Activity activity) {
        String[] items = new String[] {
                ResourcesUtil.getString(activity, "text_pick_image_gallery"),
                ResourcesUtil.getString(activity, "text_pick_image_camera")
        };
        Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourcesUtil.getString(activity, "text_pick_image"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ActivityUtil.pickImageFromGallery(activity);
                                break;
                            case 1:
                                ActivityUtil.pickImageFromCamera(activity);
                                break;
                            default:
                                break;
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Builds the phone-binding prompt only once. While the stored counter is below 1 it is
     * incremented and a dialog is returned; otherwise null is returned, which callers must handle.
     * For example, the first call reads 0, saves 1 and returns the dialog, and every later call
     * reads 1 and returns null.
     */
    @SuppressWarnings("deprecation")
    public static Dialog createSendMessageDialog(final Activity context) {
        AlertDialog dialog = null;

        int times = PrefUtil.getShowBindingDialogTimes(context);
        if (times < 1) {
            // The count is saved when the dialog is built, not when it is shown or answered, so
            // building it without showing it still uses up the single showing.
            PrefUtil.saveShowBindingDialogTimes(context, times + 1);

            Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(ResourcesUtil.getString(context, "text_confirm_send_message"));
            builder.setTitle(ResourcesUtil.getString(context, "text_confirm_bind_phone"));
            builder.setPositiveButton(ResourcesUtil.getString(context, "text_confirm"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirm starts SendMessageService; the dialog itself sends nothing.
                            context.startService(new Intent(context, SendMessageService.class));
                        }
                    });
            builder.setNegativeButton(ResourcesUtil.getString(context, "message_next_time"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });

            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Two-level report menu. Index 0 of the first list opens the dialer, and index 1 shows a
     * second list whose choices each open SpecialErrorActivity with a type code. venue and
     * venue_id are captured for that second step.
     */
    public static Dialog createSpecialErrorDialog(final Activity context, final Venue venue,
            final int venue_id) {
        Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.text_error);
        builder.setItems(R.array.special_error_first, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // ACTION_DIAL only fills in the number in the dialer, and the user must
                        // still place the call, so no call permission is needed.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:5550100"));
                        context.startActivity(intent);
                        break;
                    case 1:
                        // The second list is built and shown on the spot rather than as a managed
                        // dialog, so no removeDialog is needed for it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.text_error_fast);
                        builder.setItems(R.array.special_error_secondary,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each index maps to a fixed type code, and the same index
                                        // picks the reason text from special_error_secondary, so
                                        // the order of the codes must follow the order of the
                                        // array.
                                        switch (which) {
                                            case 0:
                                                DialogFactory.goToSpecialErrorActivity(context,
                                                        "reject", which,
                                                        venue, venue_id);
                                                break;
                                            case 1:
                                                DialogFactory.goToSpecialErrorActivity(context,
                                                        "wrong", which,
                                                        venue, venue_id);
                                                break;
                                            case 2:
                                                DialogFactory.goToSpecialErrorActivity(context,
                                                        "conflict", which,
                                                        venue, venue_id);
                                                break;
                                            case 3:
                                                DialogFactory.goToSpecialErrorActivity(context,
                                                        "closed", which,
                                                        venue, venue_id);
                                                break;
                                            case 4:
                                                DialogFactory.goToSpecialErrorActivity(context,
                                                        "other", which,
                                                        venue, venue_id);
                                            default:
                                                break;
                                        }
                                    }
                                });
                        builder.show();
                    default:
                        break;
                }
            }
        });
        return builder.create();
    }

    /**
     * Packs the chosen report into an intent for SpecialErrorActivity: the type code, the reason
     * text at index which, the venue name and a combined id. For example, guid "v1", mayorId 12
     * and which 2 give special_id "v1_12" and the array's third entry as the reason.
     */
    private static void goToSpecialErrorActivity(final Activity context, String type, int which,
            Venue venue, int mayorId) {
        // This is the same array the second list was built from, so which indexes the entry the
        // user tapped.
        String[] strings = context.getResources().getStringArray(R.array.special_error_secondary);
        Intent intent = new Intent();
        intent.putExtra("special_error_type", type);
        // An index outside the array throws ArrayIndexOutOfBoundsException. The only callers pass
        // 0 to 4 from list clicks on this array.
        intent.putExtra("special_error_reason", strings[which]);
        intent.putExtra("venue_name", venue.getName());
        intent.putExtra("special_id", venue.getGuid() + "_" + mayorId);
        intent.setClass(context, SpecialErrorActivity.class);
        context.startActivity(intent);
    }

    /**
     * Inflates the venue list creation layout into a bare Dialog themed as an input-method window.
     * No buttons or listeners are set, so the caller attaches any handling to the inflated views.
     */
    public static Dialog createNewVenueListInputDialog(final Activity context) {
        View locationDialog = null;

        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with a null parent, so layout params declared on the layout's root element are
        // not applied.
        locationDialog = factory.inflate(R.layout.dialog_create_venuelist, null);
        // The padding is in pixels, 30 at top and bottom, so the visible spacing changes with
        // screen density.
        locationDialog.setPadding(0, 30, 0, 30);
        Dialog createDialog = new Dialog(context, android.R.style.Theme_InputMethod);

        createDialog.setContentView(locationDialog);
        return createDialog;
    }

    /**
     * Timeout warning kept as the managed DialogId.WARNING dialog. Quit removes it and finishes
     * the activity; wait and cancel only remove it. Removing instead of dismissing discards the
     * cached instance, so the next showDialog for that id builds it again.
     */
    public static Dialog createWarningAlertDialog(final Activity context) {
        AlertDialog alertDialog = null;

        AlertDialog.Builder builder = new Builder(context);

        builder.setMessage(R.string.message_warning_timeout);
        builder.setPositiveButton(R.string.message_quit_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removed before finish, so the dialog is no longer managed when the activity
                // ends.
                context.removeDialog(DialogId.WARNING);
                context.finish();
            }
        });
        builder.setNegativeButton(R.string.message_quit_wait, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.removeDialog(DialogId.WARNING);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                context.removeDialog(DialogId.WARNING);
            }
        });
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Same structure as createWarningAlertDialog but with the map timeout message. It uses the
     * same DialogId.WARNING key, so its buttons clear whatever dialog the activity keeps under
     * that id.
     */
    public static Dialog createMapWarningAlertDialog(final Activity context) {
        AlertDialog alertDialog = null;

        AlertDialog.Builder builder = new Builder(context);

        builder.setMessage(R.string.message_map_warning_timeout);
        builder.setPositiveButton(R.string.message_quit_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.removeDialog(DialogId.WARNING);
                context.finish();
            }
        });
        builder.setNegativeButton(R.string.message_quit_wait, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.removeDialog(DialogId.WARNING);
            }
        });
        // Cancelling with back also removes it, so every way out clears the managed instance.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                context.removeDialog(DialogId.WARNING);
            }
        });
        alertDialog = builder.create();
        return alertDialog;
    }
}
