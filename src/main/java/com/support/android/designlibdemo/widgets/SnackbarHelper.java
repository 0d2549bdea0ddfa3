/*
 * Static helpers that show a Snackbar on a given view with an HTML-formatted message and an action
 * that dismisses it. The message is styled as white 16 sp text of up to three lines. Warnings stay
 * up until dismissed on a maroon background, and info messages use the caller's duration on the
 * primary color. A null view only produces a log entry, and showWarningIfDebug shows a warning
 * only while DebugDialogFragment's debug mode is on.
 */
package com.support.android.designlibdemo.widgets;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.support.android.designlibdemo.utils.DebugLog;
import com.tost.gilles.frenchbreadrecipemaker.R;

public class SnackbarHelper {

    public static boolean enabled = true;


    public static void showWarning(final View view, final Context context, String msg)
    {
        DebugLog.log("SnackBar Warning - Msg = " + msg, 200);
        if (view != null){
            // Tags in msg are rendered as HTML, and LENGTH_INDEFINITE keeps the warning visible
            // until it is dismissed.
            final Snackbar snackbar = Snackbar.make(view, Html.fromHtml(msg), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(context.getResources().getString(R.string.snackbar_dialog_dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });

            View snackbarView = snackbar.getView();
            // snackbar_text is the design library's message view inside the Snackbar layout.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            snackbarView.setBackgroundColor(context.getResources().getColor(R.color.app_white));
            textView.setTextColor(context.getResources().getColor(R.color.app_white));
            textView.setTextSize(16);
            textView.setMaxLines(3);
            // This is the background actually shown; it replaces the white one set above.
            snackbarView.setBackgroundColor(context.getResources().getColor(R.color.app_color_maroon_1));
            snackbar.setActionTextColor(context.getResources().getColor(R.color.app_white));

            snackbar.show();
        }
        else
            DebugLog.log("SnackBar - View = Null !!! ", 200);
    }



    public static void showInfo(final View view, final Context context, String msg, int duration)
    {
        DebugLog.log("SnackBar Info - Msg = " + msg, 200);
        if (view != null){
            // Same styling as showWarning, but with the caller's duration, the info action label
            // and the primary app color.
            final Snackbar snackbar = Snackbar.make(view, Html.fromHtml(msg), duration);
            snackbar.setAction(context.getResources().getString(R.string.snackbar_dialog_info), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });

            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            snackbarView.setBackgroundColor(context.getResources().getColor(R.color.app_white));
            textView.setTextColor(context.getResources().getColor(R.color.app_white));
            textView.setTextSize(16);
            textView.setMaxLines(3);
            snackbarView.setBackgroundColor(context.getResources().getColor(R.color.app_color_BASIC_Primary));
            snackbar.setActionTextColor(context.getResources().getColor(R.color.app_white));

            snackbar.show();
        }
        else
            DebugLog.log("SnackBar - View = Null !!! ", 200);
    }

    public static void showWarningIfDebug(final View view, final Context context, String msg)
    {
        // Shows only while the debug dialog's active-debug button has left debugMode at 1; its OK
        // button sets it back to 0.
        if (DebugDialogFragment.debugMode > 0)
            showWarning( view,context, msg);
    }

    public static void showShortInfo(final View view, final Context context, String msg)
    {
        showInfo(view, context,  msg, Snackbar.LENGTH_LONG);
    }

}
