/*
 * Builds and shows an AlertDialog from a DialogBuilder's fields and replaces its content with an
 * inflated layout. It then fills the title, message, button bar, panels and background from what
 * the builder holds. The constructor does all of this once and stores the dialog back on the
 * builder. After that, showCustomView, setTitle and setMessage let the builder change the live
 * dialog. Views are looked up on the dialog's window, so the layout must define each id used here.
 */
package cn.at.ma.atclass;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.util.LayoutRes;
import cn.at.ma.util.ViewIds;

final class DialogController
{
    /**
     * DialogBuilder.setCancelable reads this to reach the dialog.
     */
    final DialogBuilder builder;
    private TextView messageView;
    private View divider;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private Window window;

    DialogController(DialogBuilder builder)
    {
        this.builder = builder;
        divider = new View(builder.context);
        builder.dialog = new AlertDialog.Builder(builder.context).create();
        // The dialog is shown before setContentView because an AlertDialog sets up its own content
        // when it is first shown; setting the layout afterwards replaces that content.
        builder.dialog.show();
        // Clear FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM so the soft keyboard can appear
        builder.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to be visible when the window takes focus.
        builder.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window = builder.dialog.getWindow();
        View view = LayoutInflater.from(builder.context).inflate(LayoutRes.layoutSecond, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        window.setContentView(view);
        titleView = (TextView) window.findViewById(ViewIds.title);
        messageView = (TextView) window.findViewById(ViewIds.message);
        buttonLayout = (LinearLayout)window.findViewById(ViewIds.buttonBar);
        // Reuses the builder's scratch params for the divider: 1 px wide, full bar height, with
        // the same bottom margin as the buttons.
        builder.buttonParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        builder.buttonParams.setMargins(0, 0, 0, DialogBuilder.bottomMargin);
        divider.setLayoutParams(builder.buttonParams);
        divider.setBackgroundColor(Color.parseColor("#999999"));
        if(builder.customView != null)
        {
            LinearLayout linearlayout = (LinearLayout)window.findViewById(ViewIds.customPanel);
            linearlayout.removeAllViews();
            linearlayout.addView(builder.customView);
        }
        // When both a resource title and a literal title are set, the literal one is applied
        // second and wins; the view is hidden only when neither is set.
        if(builder.titleRes != 0)
        {
            titleView.setText(builder.titleRes);
        }
        if(builder.title != null)
        {
            setTitle(builder.title);
        }
        if(builder.title == null && builder.titleRes == 0)
        {
            titleView.setVisibility(View.GONE);
        }
        // The message follows the same order as the title, but the message view is never hidden.
        if(builder.messageRes != 0)
        {
            messageView.setText(builder.messageRes);
        }
        if(builder.message != null)
        {
            setMessage(builder.message);
        }
        // OK is added first, and a cancel button is then inserted before it with the divider
        // between them, giving cancel, divider, OK. There is no divider when only one button
        // exists.
        if(builder.okButton != null)
        {
            buttonLayout.addView(builder.okButton);
        }
        if(builder.cancelButton != null)
        {
            if(buttonLayout.getChildCount() > 0)
            {
                buttonLayout.addView(builder.cancelButton, 0);
                buttonLayout.addView(divider, 1);
            } else
            {
                buttonLayout.addView(builder.cancelButton);
            }
        }
        // When both are set, the drawable is applied second and replaces the resource background.
        if(builder.backgroundRes != 0)
        {
            LinearLayout dialogsurface = (LinearLayout) window.findViewById(ViewIds.surface);
            dialogsurface.setBackgroundResource(builder.backgroundRes);
        }
        if(builder.background != null)
        {
            LinearLayout dialogsurface = (LinearLayout) window.findViewById(ViewIds.surface);
            dialogsurface.setBackground(builder.background);
        }
        if(builder.bodyView != null)
        {
            showCustomView(builder.bodyView);
        }
        // Passes the builder's flag, which is false unless setCancelable was called.
        builder.dialog.setCanceledOnTouchOutside(builder.cancelable);
        if(builder.dismissListener != null)
        {
            builder.dialog.setOnDismissListener(builder.dismissListener);
        }
    }

    public final void showCustomView(View view)
    {
        // The width fills the panel and the height wraps; for a ListView the height is replaced
        // just below.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(view instanceof ListView)
        {
            // Size the list so that all of its items are shown at once
            ListView listview = (ListView)view;
            // A ListView without an adapter keeps the wrap-content height.
            ListAdapter listadapter = listview.getAdapter();
            if(listadapter != null)
            {
                int sum = 0;
                int max = listadapter.getCount();
                int j = 0;
                do
                {
                    if(j >= max)
                    {
                        android.view.ViewGroup.LayoutParams p1 = listview.getLayoutParams();
                        int dividerHeight = listview.getDividerHeight();
                        // Row heights plus one divider between each pair. Example: 3 rows of 48 px
                        // with a 2 px divider gives 144 + 2*2 = 148; no rows give 0.
                        int height = (Math.max(--max, 0) * dividerHeight) + sum;
                        p1.height = height;
                        listview.setLayoutParams(p1);
                        break;
                    }
                    // A null convertView makes the adapter create each row fresh, and measure(0,
                    // 0) is an UNSPECIFIED spec, so each row reports its natural height.
                    View row = listadapter.getView(j, null, listview);
                    row.measure(0, 0);
                    sum = sum + row.getMeasuredHeight();
                    j++;
                } while(true);
            }
        }
        // Replaces anything already in the content panel, so each call shows exactly one view.
        LinearLayout dialogsurface = (LinearLayout)window.findViewById(ViewIds.contentPanel);
        if(dialogsurface != null)
        {
            dialogsurface.removeAllViews();
            dialogsurface.addView(view);
        }
        int count = dialogsurface.getChildCount();
        // Only direct children are checked, and after the replacement above that is just view, so
        // focus moves only when view itself is an AutoCompleteTextView.
        for(int i = 0; i < count; i++)
        {
            if(dialogsurface.getChildAt(i) instanceof AutoCompleteTextView)
            {
                AutoCompleteTextView autocompletetextview = (AutoCompleteTextView)dialogsurface.getChildAt(i);
                autocompletetextview.setFocusable(true);
                autocompletetextview.requestFocus();
                autocompletetextview.setFocusableInTouchMode(true);
            }
        }
    }

    public final void setTitle(CharSequence charsequence)
    {
        // Also makes the title visible again in case the constructor hid it for lacking a title.
        titleView.setText(charsequence);
        titleView.setVisibility(View.VISIBLE);
    }

    public final void setMessage(CharSequence charsequence)
    {
        messageView.setText(charsequence);
    }


}
