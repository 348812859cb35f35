/*
 * Shows the user's feedback thread as a chat list and lets the user add messages to it. onCreate
 * fetches the thread once, builds the adapter over post.comments or refreshes it, and scrolls to
 * the newest entry. Sending adds a local message to that same list, clears the field and posts the
 * text with language and area. The message is then marked state 1 on success or 2 on failure.
 */
package cn.at.ma.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.app.chat.ChatMessageAdapter;
import cn.at.ma.model.ChatMessage;
import cn.at.ma.model.Post;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.Toaster;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FeedbackActivity extends MaToolbarActivity {
	/**
	 * Selects the last row: with 5 messages that is index 4.
	 */
	final void scrollToBottom() {
		listView.setSelection(adapter.getCount() - 1);
	}

	Post post;
	ListView listView;
	TextView emptyView;
	EditText inputEdit;
	ChatMessageAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_feedback);
		setTitle(R.string.about_feedback);
		// The window resizes for the keyboard, keeping the list and input above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		listView = (ListView) findViewById(R.id.lv_chat);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		inputEdit = (EditText) findViewById(R.id.et_feedback);
		HttpHelper.get("https://api.service.example/feedlist", null, new JsonResponseHandler() {
			@Override
			protected final void handleSuccess(JSONObject response) {
				post = Post.fromJson(response);
				// The adapter wraps post.comments itself, so a message added to that list at send
				// time appears after notifyDataSetChanged.
				if (adapter == null) {
					adapter = new ChatMessageAdapter(FeedbackActivity.this, post.comments);
					listView.setEmptyView(emptyView);
					listView.setAdapter(adapter);
				} else {
					adapter.setItems(post.comments);
					adapter.notifyDataSetChanged();
				}
				scrollToBottom();
			}

			@Override
			protected final void handleFailure(final int statusCode, final String content) {
				Toaster.showTextFor(content, Toast.LENGTH_SHORT);
			}
		});
		// Text wraps instead of scrolling sideways, up to four visible lines.
		inputEdit.setHorizontallyScrolling(false);
		inputEdit.setMaxLines(4);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					final String content = inputEdit.getText().toString();
					// Until the thread has loaded there is nothing to add to, and the text stays.
					if (ClipboardUtil.isNotEmpty(content) && post != null) {
						// Own threads sign as ater; otherwise an asker with a name signs as asker,
						// and anyone else sends an empty sender.
						final String sender = post.isSelf ? post.ater : post.isAsker && post.asker != null ? post.asker : "";
						ChatMessage chatMessage = new ChatMessage("", 1, 0, sender, content, true, System.currentTimeMillis());
						chatMessage.setSent(true);
						chatMessage.isSelf = true;
						chatMessage.sex = post.atSex;
						chatMessage.isAsker = post.isAsker;
						post.comments.add(chatMessage);
						adapter.notifyDataSetChanged();
						scrollToBottom();

						final RequestParams params = new RequestParams();
						params.put("body", content);
						params.put("lang", AppConfig.language);
						params.put("area", AppConfig.country);
						// Posting with no delay starts the request after this callback returns, by
						// which time the field has been cleared; params was filled from content
						// beforehand.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								HttpHelper.post("https://api.service.example/feedadd", params, new JsonResponseHandler() {
									@Override
									protected final void handleSuccess(final JSONObject response) {
										chatMessage.setState(1);
										adapter.notifyDataSetChanged();
									}

									@Override
									protected final void handleFailure(final int statusCode, final String content) {
										// A failed send is marked unread with state 2, and the
										// server's text is shown as a toast.
										chatMessage.setRead(false);
										chatMessage.setState(2);
										adapter.notifyDataSetChanged();
										Toaster.showTextFor(content, Toast.LENGTH_SHORT);
									}
								});
							}
						}, 0);
						inputEdit.setText("");
					}
					// Any send action is consumed, even when nothing was sent; other actions
					// return false for default handling.
					return true;
				}
				return false;
			}
		});
	}
}
