/*
 * Collects a dialog's title, message, body view, OK and cancel buttons and cancel-on-outside-touch
 * flag in fields, then on the first show() hands itself to a DialogController that builds and
 * shows an AlertDialog from them. Once the controller exists, the title, message, body and
 * cancelable setters also push their values to it, so they update a dialog that is already shown.
 * Buttons are read only when the controller is built, so they must be set before the first show().
 */
package cn.at.ma.atclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.util.DrawableIds;

public final class DialogBuilder
{
    /**
     * 48 dp rounded to pixels; at density 2.0 this is (int)96.5 = 96.
     */
    private static final int buttonHeight = (int)(AppConfig.density * 48.0F + 0.5F);
    /**
     * 6 dp rounded, then minus one; at density 2.0 this is (int)12.5 - 1 = 11. Used as each
     * button's outer side margin.
     */
    private static final int sideMargin = (int)(AppConfig.density * 6.0F + 0.5F) - 1;
    /**
     * Package-visible because DialogController gives the divider this same bottom margin, so the
     * divider ends level with the buttons.
     */
    static final int bottomMargin = (int)(AppConfig.density * 8.0F + 0.5F);
    Drawable background;
    int backgroundRes;
    Button cancelButton;
    private DialogController controller;
    boolean cancelable;
    Context context;
    AlertDialog dialog;
    private boolean shown = false;
    DialogInterface.OnDismissListener dismissListener;
    View customView;
    View bodyView;
    int titleRes;
    CharSequence title;
    int messageRes;
    CharSequence message;
    Button okButton;
    /**
     * Shared scratch field: each button setter and the DialogController constructor overwrite it,
     * so it holds only the last params created.
     */
    LinearLayout.LayoutParams buttonParams;

    public DialogBuilder(Context context)
    {
        this.context = context;
    }

    public final DialogBuilder setOkButton(View.OnClickListener clicklistener)
    {
        String text = context.getString(R.string.button_ok);
        okButton = new Button(context);
        // Zero width with weight 1 lets the buttons split the bar's width equally.
        buttonParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0F);
        // Right margin only, because the controller puts OK last in the bar and this is its outer
        // edge.
        buttonParams.setMargins(0, 0, sideMargin, bottomMargin);
        okButton.setLayoutParams(buttonParams);
        okButton.setBackgroundResource(DrawableIds.dialogButton);
        int color = Color.argb(255, 35, 159, 242);
        okButton.setTextColor(color);
        okButton.setText(text);
        okButton.setTextSize(18.0F);
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnClickListener(clicklistener);
        return this;
    }


    public final DialogBuilder setCustomView(View view)
    {
        // Stored as bodyView, which the controller passes to showCustomView; customView is a
        // separate field that the controller puts in another panel.
        bodyView = view;
        if(controller != null)
        {
            controller.showCustomView(view);
        }
        return this;
    }

    public final DialogBuilder setTitle(CharSequence charsequence)
    {
        title = charsequence;
        if(controller != null)
        {
            controller.setTitle(charsequence);
        }
        return this;
    }

    public final void show()
    {
        // The first call builds the dialog, and the controller shows it; later calls re-show that
        // same dialog.
        if(!shown)
        {
            controller = new DialogController(this);
        } else
        {
            dialog.show();
        }
        shown = true;
    }

    public final DialogBuilder setCancelButton(View.OnClickListener clicklistener)
    {
        String text = context.getString(R.string.button_cancel);
        cancelButton = new Button(context);
        buttonParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0F);
        // Left margin only, because the controller puts cancel first in the bar.
        buttonParams.setMargins(sideMargin, 0, 0, bottomMargin);
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setBackgroundResource(DrawableIds.dialogButton);
        int color = Color.argb(222, 0, 0, 0);
        cancelButton.setTextColor(color);
        cancelButton.setText(text);
        cancelButton.setTextSize(18.0F);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(clicklistener);
        return this;
    }

    public final DialogBuilder setMessage(CharSequence charsequence)
    {
        message = charsequence;
        if(controller != null)
        {
            controller.setMessage(charsequence);
        }
        return this;
    }

    public final void dismiss()
    {
        // dialog is assigned only inside the DialogController constructor, so show() must have run
        // first.
        dialog.dismiss();
    }

    public final DialogBuilder setCancelable()
    {
        // This only ever sets true; the controller passes it to setCanceledOnTouchOutside.
        cancelable = true;
        if(controller != null)
        {
            controller.builder.dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }


}
