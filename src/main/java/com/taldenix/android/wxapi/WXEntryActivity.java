/*
 * Receives callbacks from the WeChat SDK: onCreate hands the launching intent to the SDK, which
 * dispatches to onReq or onResp, and the activity then finishes. A successful response whose
 * stored entry source is Postpage records share-success analytics events, and every response
 * clears that stored source.
 */
package com.taldenix.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.taldenix.android.R;
import com.taldenix.android.nativeapp.commons.ActivityUtil;
import com.taldenix.android.nativeapp.commons.Logger;
import com.taldenix.android.nativeapp.commons.MixPanelEvent;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.commons.TDFunctions;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    IWXAPI api;
    
    Logger logger = Logger.getInstance(getClass());
    
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                api = WXAPIFactory.createWXAPI(this.getBaseContext(), null);
                api.handleIntent(this.getIntent(), this);
        // The activity ends inside onCreate and shows no content of its own.
        finish();
    }

        @Override
    public void onReq(BaseReq req) {
    	logger.d("onReq--------->");
    }

        @Override
    public void onResp(BaseResp resp) {
    	logger.d("onResp--------->");
        switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
            	// Only shares started from the post page are tracked; cancel, denial and other
            	// codes just fall through to the reset below.
            	if("Postpage".equals(PrefUtil.getWXEntrySource(getBaseContext()))){
            		MixPanelEvent event = new MixPanelEvent("Shared-to-WeixinCircle-Success-via-Postpage");
            		event.track(getBaseContext());
            		TDFunctions tdF1 = ActivityUtil.getTDFunctions(getBaseContext());
    				tdF1.onEvent(getBaseContext(),R.string.td_shared_to_weixincircle_success,R.string.td_event_label_share_via_postpage);
            	}
            	break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            default:
                break;
        }
        // Cleared after every response so the next one is not credited to this source.
        PrefUtil.setWXEntrySource(getBaseContext(), "");
    }
}
