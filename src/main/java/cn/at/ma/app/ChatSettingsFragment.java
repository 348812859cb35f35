package cn.at.ma.app;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.at.ch.R;
import cn.at.ma.atclass.WebviewActivity;
import cn.at.ma.util.AppPrefs;

/**
 * The settings panel over the user centre. Its entries open the feedback thread, the help page
 * ("qa") and the user agreement ("agree"); while the panel is hidden, taps on them are ignored.
 */
public final class ChatSettingsFragment extends android.support.v4.app.k implements View.OnClickListener {
	private static ChatSettingsFragment instance;
	private boolean suppressTap = true;

	/**
	 * The panel made last, by the latest user centre.
	 */
	public static ChatSettingsFragment getInstance() {
		return instance;
	}

	public ChatSettingsFragment() {
		instance = this;
	}

	public final void setSuppressTap(final boolean suppress) {
		suppressTap = suppress;
	}

	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container) {
		final View view = inflater.inflate(R.layout.frag_settings, container, false);
		view.findViewById(R.id.set_feedback).setOnClickListener(this);
		view.findViewById(R.id.set_help).setOnClickListener(this);
		view.findViewById(R.id.set_agree).setOnClickListener(this);
		return view;
	}

	@Override
	public final void onClick(final View v) {
		if (suppressTap) {
			return;
		}
		final Intent intent;
		if (v.getId() == R.id.set_feedback) {
			intent = new Intent(k(), FeedbackActivity.class);
		} else {
			final String type = v.getId() == R.id.set_help ? "qa" : "agree";
			intent = new Intent(k(), WebviewActivity.class).putExtra("type", type)
					.putExtra("url", AppPrefs.resolveUrl("https://service.example/m/" + type));
		}
		k().startActivity(intent);
	}
}
