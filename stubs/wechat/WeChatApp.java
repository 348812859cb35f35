package wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Stand-in for the WeChat app on the device, behind the SDK's IWXAPI. It is signed in as
 * {@link #account} and its user answers every request as {@link #answer} says (ERR_OK grants the
 * sign-in or sends the share; ERR_AUTH_DENIED, ERR_USER_CANCEL). A granted sign-in gets a one-time
 * code from {@link WeChatServer}. The answer goes, as WeChat sends it, to the calling app's
 * {@code <package>.wxapi.WXEntryActivity}, whose handleIntent reads it back.
 */
public final class WeChatApp implements IWXAPI {
    public static volatile String account = WeChatServer.SEED_OPENID;
    public static volatile int answer = BaseResp.ErrCode.ERR_OK;
    /** The request it was last sent, as its screen shows it to its user. */
    public static volatile BaseReq last;

    private static final String TYPE = "wx_type", ERR = "wx_err", TRANSACTION = "wx_transaction",
            OPENID = "wx_openid", CODE = "wx_code", STATE = "wx_state";

    private final Context context;
    private final String appId;

    public WeChatApp(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        last = req;
        String pkg = context.getPackageName();
        Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(TYPE, req.getType()).putExtra(ERR, answer)
                .putExtra(TRANSACTION, req.transaction).putExtra(OPENID, account);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(STATE, ((SendAuth.Req) req).state);
            if (answer == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra(CODE, WeChatServer.issueCode(appId, account));
            }
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(CODE);
            auth.state = intent.getStringExtra(STATE);
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(ERR, 0);
        resp.transaction = intent.getStringExtra(TRANSACTION);
        resp.openId = intent.getStringExtra(OPENID);
        handler.onResp(resp);
        return true;
    }
}
