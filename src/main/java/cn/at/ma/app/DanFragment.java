/*
 * Posts the trimmed barrage line with the chat's rid through HttpHelper; a good answer clears the
 * field and asks ChatFragment's static instance to hide the input, while a rejected or failed post
 * leaves the text in place and passes the error content to Toaster.showByName. setRid has to be
 * called before a send, and the view from a() has to exist, since send reads input.
 */
package cn.at.ma.app;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.Toaster;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The barrage input of an open chat. A line sent here is published to the chat's barrage stream on
 * the push server, which brings it to every open detail of that chat; then the input closes.
 */
public final class DanFragment extends android.support.v4.app.k {
	private String rid;
	private EditText input;

	/**
	 * The id sent as the rid parameter, which picks the chat stream the line goes to.
	 */
	public final void setRid(final String id) {
		rid = id;
	}

	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container) {
		final View view = inflater.inflate(R.layout.frag_dan, container, false);
		input = (EditText) view.findViewById(R.id.et_dan);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(final TextView tv, final int actionId, final KeyEvent event) {
				// Only the keyboard's send action posts; other actions return false so the field's
				// default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.btn_dan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				send();
			}
		});
		return view;
	}

	final void send() {
		final String line = input.getText().toString().trim();
		// Blank input sends nothing, because trim turns an all-space line into an empty one.
		if (line.isEmpty()) {
			return;
		}
		final RequestParams params = new RequestParams();
		params.put("type", "pub");
		params.put("rid", rid);
		params.put("dan", line);
		// The field is cleared only in the success callback, so a failed post keeps the line for
		// another try.
		HttpHelper.post("https://push.chat-service.example/chatdan", params, new JsonResponseHandler() {
			@Override
			protected final void handleSuccess(final JSONObject response) {
				input.setText("");
				ChatFragment.getInstance().hideInput();
			}

			@Override
			protected final void handleFailure(final int statusCode, final String content) {
				Toaster.showByName(content);
			}
		});
	}
}
