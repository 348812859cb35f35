/*
 * Receives requests and responses from the WeChat app through the WeChat open SDK. onCreate and
 * onNewIntent pass the launching intent to IWXAPI.handleIntent, which calls back onReq or onResp
 * on this activity. Responses are routed to WeChatAuth or shown as a toast, and the activity
 * closes after each one. Show-message requests open MainActivity instead.
 */
package cn.at.ch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.MainActivity;
import cn.at.ma.util.Toaster;
import cn.at.ma.util.WeChatAuth;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (AppConfig.debug) {
        }
        // The api must be built before handleIntent is called; onNewIntent reuses this field, so
        // it relies on onCreate having run first.
        this.api = WXAPIFactory.createWXAPI(this, WeChatAuth.getAppId(), false);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (AppConfig.debug) {
        }
        // Storing the new intent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (AppConfig.debug) {
        }
        // Request types other than these two return without calling finish, so the activity stays
        // open.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                finish();
                return;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                WXMediaMessage message = ((ShowMessageFromWX.Req) baseReq).message;
                // The media object is cast straight to WXAppExtendObject, so this branch expects
                // show-message requests to carry that type, otherwise the cast throws.
                WXAppExtendObject extendObject = (WXAppExtendObject) message.mediaObject;
                new StringBuffer().append("description: ").append(message.description).append("\n").append("extInfo: ").append(extendObject.extInfo).append("\n").append("filePath: ").append(extendObject.filePath);
                // MainActivity is opened first and this activity then finishes, so it does not
                // stay in the back stack.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String respText = String.valueOf(baseResp);
        new StringBuilder("sssssssssssssssssss onResp ").append(respText).append(" resp.errCode=").append(baseResp.errCode).append(" - ").append(baseResp.errStr).append(" - ").append(baseResp.transaction).append(" - ").append(baseResp.openId);
        if (AppConfig.debug) {
        }
        // Denied, cancelled and unrecognised results all report their error code and a localized
        // message through WeChatAuth.notifyResult. A success reports nothing through it here.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                WeChatAuth.notifyResult(BaseResp.ErrCode.ERR_AUTH_DENIED, getString(R.string.msg_wx_errcode_deny));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WeChatAuth.notifyResult(BaseResp.ErrCode.ERR_USER_CANCEL, getString(R.string.msg_wx_errcode_cancel));
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A successful login response carries an authorization code, which is handed to
                // WeChatAuth.requestAccessToken.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    WeChatAuth.requestAccessToken(((SendAuth.Resp) baseResp).code);
                }
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    // A successful share only shows the text found under the "suc_share" key.
                    Toaster.showCustomText(Toaster.resolveString("suc_share"));
                    break;
                }
                break;
            default:
                WeChatAuth.notifyResult(baseResp.errCode, getString(R.string.msg_wx_errcode_unknown));
                break;
        }
        // Every response, successful or not, ends by closing this activity.
        finish();
    }
}
