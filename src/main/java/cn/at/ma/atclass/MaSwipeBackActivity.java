/*
 * A base activity for swipe-back screens. On each press it hides the soft keyboard when the touch
 * lands outside the focused EditText. It adds a custom enter animation to launches. In every
 * screen other than MainActivity it consumes the back key and handles it through its own calls.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.app.MainActivity;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MaSwipeBackActivity extends SwipeBackActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                // Checked only on the press that starts a gesture, so a drag that begins inside
                // the field keeps the keyboard.
                if (shouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);
            default:
                // Other actions follow Activity's own dispatch: the window's views get the event
                // first, then onTouchEvent if none consumed it.
                if (getWindow().superDispatchTouchEvent(ev)) {
                    return true;
                }
                return onTouchEvent(ev);
        }
    }

    // true when the touch lies outside the focused EditText
    private boolean shouldHideInput(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            float x = event.getRawX();
            float y = event.getRawY();
            // Edges count as inside. A field at left 20 and top 300, 400 wide and 80 high, spans
            // 20 to 420 by 300 to 380, so a press at (200, 500) hides the keyboard.
            return x < left || x > right || y < top || y > bottom;
        }
        return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c().a(1);
        c().b(AppConfig.screenWidth);
	}

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Each launch through this method gets the R.anim.slide_in_right enter animation and the
        // platform slide_out_right exit animation.
        overridePendingTransition(R.anim.slide_in_right,android.R.anim.slide_out_right);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MainActivity keeps the default back handling; any other subclass consumes the key here.
		if (keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof MainActivity)) {
			me.imid.swipebacklayout.lib.c.a(this);
			c().a();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
