/*
 * A share menu for one chat request, shown as a full-width dialog at the bottom of the screen.
 * init must run first, since it stores the activity and the request, creates the Handler and
 * builds the title, description, link and image. The view offers two WeChatShare options,
 * differing only in the last argument, 1 or 0, and a third that copies the request link to the
 * clipboard.
 */
package cn.at.ma.atclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.at.ch.R;
import cn.at.ma.model.Request;
import cn.at.ma.net.share.WeChatShare;
import cn.at.ma.util.Toaster;

public final class ShareDialog extends DialogFragment {
	Handler handler;
	String shareDesc;
	String shareTitle;
	String shareUrl;
	String shareImage;
	Activity activity;
	String roomId;
	Request chatInfo;

	/**
	 * Appends the request id to a fixed base address; the same link is used for shareUrl and for
	 * the clipboard copy.
	 */
	private static String buildShareUrl(String reqId){
		return "https://service.example/m/r/"+reqId;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		c().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_menu_bottom, container, false);
		view.findViewById(R.id.v_share_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In all three handlers b() runs before the option's own work.
                b();
                // Posting defers the share call until this click handler has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeChatShare.getInstance(activity).shareWebPage(shareTitle, shareDesc, shareUrl, shareImage, 1);
                    }
                });
            }
        });
		view.findViewById(R.id.v_share_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeChatShare.getInstance(activity).shareWebPage(shareTitle, shareDesc, shareUrl, shareImage, 0);
                    }
                });
            }
        });
		view.findViewById(R.id.v_share_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Built from roomId, which init took from the request's rid, so it matches
                // shareUrl.
                ClipData clip = ClipData.newPlainText(null, buildShareUrl(roomId));
                clipboard.setPrimaryClip(clip);
                Toaster.showCustomRes(R.string.msg_url_copy_suc);
            }
        });
		return view;
	}

	/**
	 * Must be called before the dialog is shown, because the click handlers read activity and
	 * handler, which are null until then.
	 */
	public final void init(Activity activity, Request chatInfo) {
		this.roomId = chatInfo.rid;
		this.chatInfo = chatInfo;
		this.activity = activity;
		// Bound to the thread that calls init; the posted share calls run there.
		this.handler = new Handler();
		// With asker "A", ask "Q", ater "B" and desc "D", this gives "A：Q [B：D]", and the title is
		// the chat label followed by "：A VS. B".
		shareDesc = this.chatInfo.asker + "："+this.chatInfo.ask+" ["+this.chatInfo.ater+"："+this.chatInfo.desc+"]";
		shareTitle = this.activity.getString(R.string.chat) +"："+this.chatInfo.asker +" VS. " +this.chatInfo.ater;
		shareUrl=buildShareUrl(roomId);
		shareImage = "https://service.example/images/chat.jpg";
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		a();
	}

	@Override
	public Dialog e() {
		Dialog dialog = new Dialog(k());
		// A touch outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void f() {
		super.f();
		// Skipped when the dialog has no window. Bottom gravity with full width and wrapped height
		// keeps the menu on the lower edge.
		Window window = c().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(l().getColor(R.color.none)));
			window.setWindowAnimations(R.style.CMenuBottom);
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}
}
