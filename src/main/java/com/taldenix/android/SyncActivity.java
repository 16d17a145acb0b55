/*
 * Shows the user's list of social-network sync targets and lets them link or unlink each one. A
 * background task fetches the list, caches the raw JSON in preferences and fills the adapter.
 * Tapping a row picks a route from the row's state: a removal confirmation for a linked target, or
 * an account and password dialog when there is no setup URL. Otherwise, with no mobile proxy
 * reported, the "sina" target goes to Weibo SSO authorization and any other target to a web setup
 * screen; with a proxy, only a toast is shown. A successful save, remove or bind, and any return
 * from the web setup screen, calls doUpdateSyncSetting again so the list matches the server. The
 * dialogs and tasks all read currentSyncSetting, which the row click sets before any of them runs.
 */
package com.taldenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenix.android.adapter.SyncSettingAdapter;
import com.taldenix.android.nativeapp.action.ExitReceiver;
import com.taldenix.android.nativeapp.action.task.SinaSSOBaseTask;
import com.taldenix.android.nativeapp.commons.APIAgent;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.DialogFactory;
import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.NetworkUtil;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.ResponseMessage;
import com.taldenix.android.nativeapp.constant.DialogId;
import com.taldenix.android.nativeapp.model.SyncSetting;
import com.taldenix.android.nativeapp.model.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.List;

public class SyncActivity extends Activity
{
    private final Logger       logger                 = Logger.getInstance(getClass());

    private SyncSettingAdapter syncSettingAdapter;
    private ExitReceiver       signOutReceiver;

    private ListView           syncSettingListView;
    private TextView           syncMessageText;
    private Button             finishSyncButton;
    /**
     * Row last tapped. The add and remove dialogs take its name when they are built, and the save,
     * remove and setup routes take its target or URL, so it must be set before showDialog is
     * called for those ids.
     */
    private SyncSetting        currentSyncSetting;

    /**
     * Each do... method passes its field to ActivityUtil.checkTask and executes a new task only
     * when that returns false, so one field per task kind is kept.
     */
    private AsyncTask<Void, Void, List<SyncSetting>> updateSyncSettingTask;
    private AsyncTask<String, Void, String>          updateSyncSaveTask;
    private AsyncTask<String, Void, String>          updateSyncRemoveTask;

    /**
     * Written by the add dialog's submit button and read by UpdateSyncSaveTask on its background
     * thread; they start empty and keep the last values typed.
     */
    private String             account                = "";
    private String             password               = "";

    /**
     * Created only on the Sina route; once it exists, onActivityResult forwards every result to it
     * so the SDK can call AuthListener.
     */
    private SsoHandler mSsoHandler;  
    private Weibo mWeibo;  

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver is registered once per instance and unregistered in onDestroy; it is built
        // with this activity and listens on ActivityUtil's exit filter.
        if (signOutReceiver == null)
        {
            signOutReceiver = new ExitReceiver(this);
            registerReceiver(signOutReceiver, ActivityUtil.getExitIntentFilter());
        }

        setContentView(R.layout.sync);

        syncSettingListView = (ListView) findViewById(R.id.list_view_sync_setting);
        syncMessageText = (TextView) findViewById(R.id.text_sync_message);
        finishSyncButton = (Button) findViewById(R.id.button_finish_sync);

        // Only the SYNC_SNS action gets the sign-up message and a visible finish button; any other
        // action gets the default message and no button.
        if ("com.taldenix.android.intent.action.SYNC_SNS".equals(getIntent().getAction()))
        {
            syncMessageText.setText(R.string.content_sync_message_signup);
            finishSyncButton.setVisibility(View.VISIBLE);
            finishSyncButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        else
        {
            syncMessageText.setText(R.string.content_sync_message_default);
            finishSyncButton.setVisibility(View.GONE);
        }

        syncSettingAdapter = new SyncSettingAdapter(this);
        syncSettingListView.setAdapter(syncSettingAdapter);
        syncSettingListView.setSmoothScrollbarEnabled(true);
        syncSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // RESULT_OK is set as soon as any row is tapped, whichever route follows and even
                // if the user then cancels.
                setResult(RESULT_OK);
                currentSyncSetting = (SyncSetting) syncSettingAdapter.getItem(position);
                // The order of checks matters: a target that is already set always goes to
                // removal, even when it also has a setup URL.
                if (currentSyncSetting.getIsSet())
                {
                    showDialog(DialogId.SYNC_TO_SNS_REMOVE);
                }
                else if (TextUtils.isEmpty(currentSyncSetting.getUrl()))
                {
                    // no setup page: ask for account and password directly
                    showDialog(DialogId.SYNC_TO_SNS_ADD);
                }
                else if (NetworkUtil.getMobileTypeNetworkProxy(SyncActivity.this) == null)
                {
                    // Reached only when no mobile network proxy is reported for this context.
                    logger.d("currentSyncSetting getTarget is " + currentSyncSetting.getTarget());
                    // The target is trimmed before comparing, so " sina " also takes the SSO
                    // route; a null target goes to the web setup page.
                    if(currentSyncSetting.getTarget()!=null && currentSyncSetting.getTarget().trim().equals("sina")){
                        // A new Weibo instance and SsoHandler are built on each tap, replacing any
                        // handler kept from an earlier tap.
                        mWeibo= Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sync-app.example");
                        mSsoHandler = new SsoHandler(SyncActivity.this, mWeibo);  
                        mSsoHandler.authorize(new AuthListener());
                    } else {
                        // Request code 10 is the one onActivityResult checks to reload the list
                        // after the setup page closes, whatever result code it returns.
                        Intent intent = new Intent(SyncActivity.this, SyncSettingActivity.class);
                        intent.putExtra("data", currentSyncSetting.getUrl());
                        startActivityForResult(intent, 10);
                    }
                }
                else
                {
                    Toast.makeText(SyncActivity.this,getString(R.string.message_disable_for_wap), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The list is loaded on every creation, including when the activity is recreated.
        doUpdateSyncSetting();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes what onCreate set up: the adapter's observer and the exit receiver.
        syncSettingAdapter.removeObserver();
        unregisterReceiver(signOutReceiver);
    }



	/**
	 * Starts a list reload unless ActivityUtil.checkTask reports on the previous task. It is
	 * called from onCreate, after a successful save, remove or bind, and when request 10 returns.
	 */
	private void doUpdateSyncSetting()
    {
        if (!ActivityUtil.checkTask(updateSyncSettingTask))
        {
            updateSyncSettingTask = new UpdateSyncSettingTask().execute();
        }
    }

    /**
     * Dialogs are built on the first showDialog for an id and kept until removeDialog. The add and
     * remove dialogs are always removed rather than dismissed, so the next showDialog rebuilds
     * them with the newly tapped row's name.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DialogId.SYNC_TO_SNS_ADD:
                dialog = createAddSyncDialog();
                break;

            case DialogId.SYNC_TO_SNS_REMOVE:
                dialog = createRemoveSyncDialog();
                break;

            case DialogId.LOADING:
                dialog = DialogFactory.createLoadingDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fetches the sync settings off the UI thread. doInBackground stores success or the caught
     * exception in response, and onPostExecute reads it on the UI thread.
     */
    private class UpdateSyncSettingTask extends AsyncTask<Void, Void, List<SyncSetting>>
    {
        private ResponseMessage response;

        @Override
        protected void onPreExecute()
        {
            showDialog(DialogId.LOADING);
            // The adapter is emptied before the request, so the list stays empty if the fetch
            // fails.
            syncSettingAdapter.clear();
            syncSettingAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<SyncSetting> doInBackground(Void... objects)
        {
            List<SyncSetting> result = null;
            try
            {
                APIAgent agent = ActivityUtil.getAgent(SyncActivity.this);
                
                String json = agent.doSyncSetting(PrefUtil.getAuthorization(SyncActivity.this),0);
                logger.d(json);
                result = JsonUtil.toSyncSettingList(json);
                // The JSON is cached only after it parses, because an exception in
                // toSyncSettingList skips this line.
                PrefUtil.saveSyncSNSjson(SyncActivity.this, json);
                response = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SyncSetting> result)
        {
            // result is null after a failure, so it is added to the adapter only on success.
            if (response.isSuccess())
            {
                syncSettingAdapter.addAll(result);
                syncSettingAdapter.notifyDataSetChanged();
                PrefUtil.saveNeedSyncSNS(SyncActivity.this, result);
            }
            else
            {
                ActivityUtil.handleResponse(SyncActivity.this, response);
            }
            // LOADING, shown in onPreExecute, is removed on both paths.
            removeDialog(DialogId.LOADING);
        }
    }

    /**
     * 添加社区服务同步dialog
     */
    private Dialog createAddSyncDialog()
    {
        View v = LayoutInflater.from(this).inflate(R.layout.sync_other_site_dialog, null);

        // The title, the account hint and the button label all use currentSyncSetting's name as it
        // is when the dialog is built.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(v).create();
        dialog.setInverseBackgroundForced(true);
        dialog.setTitle(getString(R.string.text_sync_to_sns, currentSyncSetting.getName()));
        dialog.setIcon(R.drawable.img_popup_sync);

        final EditText editAccount = (EditText) v.findViewById(R.id.edit_sync_account);
        editAccount.setHint(getString(R.string.text_sns_account, currentSyncSetting.getName()));
        // Both fields start empty each time the dialog is rebuilt.
        editAccount.setText("");
        final EditText editPassword = (EditText) v.findViewById(R.id.edit_sync_password);
        editPassword.setText("");

        // The submit button is a view in the layout, not a dialog button, so clicking it does not
        // close the dialog. The dialog stays open during checks and while saving, and is removed
        // only when the save succeeds.
        Button submit = (Button) v.findViewById(R.id.button_sync);
        submit.setText(getString(R.string.text_sync_to_sns, currentSyncSetting.getName()));
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are trimmed and kept in fields because UpdateSyncSaveTask reads them
                // there instead of taking them as parameters.
                account = editAccount.getEditableText().toString().trim();
                password = editPassword.getEditableText().toString().trim();

                logger.d("account:" + account);
                // The account is checked before the password. The first empty field gets a toast
                // and focus, and no request is sent.
                if (TextUtils.isEmpty(account))
                {
                    Toast.makeText(SyncActivity.this,
                            getString(R.string.message_field_required, getString(R.string.text_sns_account, currentSyncSetting.getName())),
                            Toast.LENGTH_LONG).show();
                    editAccount.requestFocus();
                }
                else if (TextUtils.isEmpty(password))
                {
                    Toast.makeText(SyncActivity.this, getString(R.string.message_field_required, getString(R.string.text_password)), Toast.LENGTH_LONG)
                            .show();
                    editPassword.requestFocus();
                }
                else
                {
                    doUpdateSyncSave(currentSyncSetting.getTarget());
                }
            }
        });

        // Cancelling removes the dialog instead of only dismissing it, so the next tap rebuilds it
        // with empty fields and the new row's name.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                removeDialog(DialogId.SYNC_TO_SNS_ADD);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Uses the same guard as doUpdateSyncSetting; type is the target string the task reads as
     * params[0].
     */
    private void doUpdateSyncSave(String type)
    {
        if (!ActivityUtil.checkTask(updateSyncSaveTask))
        {
            updateSyncSaveTask = new UpdateSyncSaveTask().execute(type);
        }
    }

    /**
     * Uses the same guard; type becomes params[0] of the removal task.
     */
    private void doUpdateSyncRemove(String type)
    {
        if (!ActivityUtil.checkTask(updateSyncRemoveTask))
        {
            updateSyncRemoveTask = new UpdateSyncRemoveTask().execute(type);
        }
    }

    /**
     * Sends the target together with the account and password fields to the server.
     */
    private class UpdateSyncSaveTask extends AsyncTask<String, Void, String>
    {
        private ResponseMessage response;
        private String          target;

        @Override
        protected void onPreExecute()
        {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            target = params[0];
            try
            {
                APIAgent agent = ActivityUtil.getAgent(SyncActivity.this);
                String json = agent.doSyncSave(PrefUtil.getAuthorization(SyncActivity.this), target, account, password);
                logger.d(json);
                result = json;
                response = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // On success the add dialog is removed and a reload starts. LOADING is not removed
            // here; the reload's onPostExecute removes it.
            if (response.isSuccess())
            {
                removeDialog(DialogId.SYNC_TO_SNS_ADD);

                doUpdateSyncSetting();
            }
            else
            {
                // On failure the add dialog stays open with what was typed, so the user can
                // correct it and submit again.
                ActivityUtil.handleResponse(SyncActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * Same flow as the save task, but only the target is sent.
     */
    private class UpdateSyncRemoveTask extends AsyncTask<String, Void, String>
    {
        private ResponseMessage response;
        private String           target;

        @Override
        protected void onPreExecute()
        {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            target = params[0];
            try
            {
                APIAgent agent = ActivityUtil.getAgent(SyncActivity.this);
                String json = agent.doSyncRemove(PrefUtil.getAuthorization(SyncActivity.this), target);
                logger.d(json);
                result = json;
                response = ResponseMessage.getSuccessResponseMessage();
            }
            catch (Exception e)
            {
                response = ResponseMessage.getErrorResponseMessage(e);
                logger.e(e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The confirmation dialog was already removed by its positive button before this task
            // started.
            if (response.isSuccess())
            {
                removeDialog(DialogId.SYNC_TO_SNS_REMOVE);
                doUpdateSyncSetting();
            }
            else
            {
                ActivityUtil.handleResponse(SyncActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }
    }

    /**
     * The positive button removes the dialog first and then starts the removal for
     * currentSyncSetting's target; back and cancel only remove the dialog.
     */
    private Dialog createRemoveSyncDialog()
    {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.text_sync_remove_title, currentSyncSetting.getName()))
                .setMessage(getString(R.string.text_sync_remove_msg, currentSyncSetting.getName()))
                .setPositiveButton(getString(R.string.text_sync_remove), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeDialog(DialogId.SYNC_TO_SNS_REMOVE);
                        doUpdateSyncRemove(currentSyncSetting.getTarget());
                    }
                }).setNegativeButton(getString(R.string.text_sync_back), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeDialog(DialogId.SYNC_TO_SNS_REMOVE);
                    }
                }).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                removeDialog(DialogId.SYNC_TO_SNS_REMOVE);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // LOADING is removed before super saves state, so it is not among the managed dialogs
        // saved and shown again after recreation with no task left to close it.
        removeDialog(DialogId.LOADING);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO results are forwarded first so the Weibo SDK can finish authorization and call
        // AuthListener; request 10 then triggers a reload.
        if(mSsoHandler != null){
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (requestCode == 10)
        {
            doUpdateSyncSetting();
        }
    }
    
    
    
    
    /**
     * Binds the authorized Weibo account on the server. doThirdPartyBind receives params[0] and
     * params[1], which SinaSNSTask passes as the target name and the sync id.
     */
    private class DoWBSyncBindTask extends AsyncTask<String, Void, String>
{
    private ResponseMessage response;

    /**
     * No dialog is shown here because LOADING is already open from SinaSNSTask.
     */
    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            APIAgent agent = ActivityUtil.getAgent(SyncActivity.this);
            String json = agent.doThirdPartyBind(PrefUtil.getAuthorization(SyncActivity.this), params[0], params[1]);
            logger.d("sync bind result: " + json);
            result = json;
            response = ResponseMessage.getSuccessResponseMessage();
        }
        catch (Exception e)
        {
            response = ResponseMessage.getErrorResponseMessage(e);
            logger.e(e.getMessage(), e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // On success it shows a toast naming the Weibo service, reloads the list and removes the
        // add dialog; LOADING is removed on both paths.
        if (response.isSuccess())
        {
        	 Toast.makeText(SyncActivity.this,  getString(R.string.text_sync_set_successfully, getString(R.string.text_sns_weibo_snsName)), Toast.LENGTH_SHORT).show();
        	 doUpdateSyncSetting();
        	 removeDialog(DialogId.SYNC_TO_SNS_ADD);
        }
        else
        {
            ActivityUtil.handleResponse(SyncActivity.this, response);
        }
        removeDialog(DialogId.LOADING);
    }
}


// 微博认证授权回调类。
// 1. SSO 授权时，需要在 onActivityResult 中调用 mSsoHandler.authorizeCallBack() 后，
// 该回调才会被执行。
// 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
private class AuthListener implements WeiboAuthListener {

    
    /**
     * Reads access_token and expires_in from the result bundle, wraps them in an Oauth2AccessToken
     * and starts SinaSNSTask with that token.
     */
    @Override
    public void onComplete(Bundle values) {
    	logger.d("[AuthDialogListener  onComplete]");
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
        new SinaSNSTask(SyncActivity.this).execute(accessToken);
    }

    /**
     * Errors, cancellation and SDK exceptions are only logged; LOADING has not been shown yet on
     * this route, so there is nothing to close.
     */
    @Override
    public void onError(WeiboDialogError e) {
    	logger.e("[AuthDialogListener  onError]" + e );
    }

    @Override
    public void onCancel() {
    	logger.e("[AuthDialogListener  onCancel]");
    }

    @Override
    public void onWeiboException(WeiboException e) {
    	logger.e("[AuthDialogListener  onWeiboException]" + e);
    }
}



 /**
  * Background work and the response, mSinaLoginBack and accessToken fields all come from
  * SinaSSOBaseTask. This subclass adds the loading dialog and the step that follows.
  */
 private class SinaSNSTask extends SinaSSOBaseTask
    {
        public SinaSNSTask(Context context)
        {
           super(context);
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(DialogId.LOADING);
        }

        @Override
        protected void onPostExecute(User user)
        {
            logger.d("[SinaSNSTask  onPostExecute] " + response.isSuccess() + " mSinaLoginBack = " + mSinaLoginBack);
            if (response.isSuccess())
            {
                // A non-null mSinaLoginBack hands off to DoWBSyncBindTask with LOADING still open,
                // and that task closes it. Otherwise LOADING is closed here and the list is not
                // reloaded.
                if (mSinaLoginBack != null)
                {
                    logger.d("Not Taldenix user or not sync account with Taldenix yet");
                    new DoWBSyncBindTask().execute("sina",mSinaLoginBack.getSync_id(),accessToken.getToken());
                } else {
                	 removeDialog(DialogId.LOADING);
                }
            }
            else
            {
                ActivityUtil.handleResponse(SyncActivity.this, response);
                removeDialog(DialogId.LOADING);
            }
        }

    }
}
