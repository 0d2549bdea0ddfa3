/*
 * Builds a recipe message from localized string resources and the ingredient and method texts held
 * in UserConfig. It saves the assembled text back into UserConfig and opens the system share
 * chooser with it as plain text.
 */
package com.support.android.designlibdemo.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.support.android.designlibdemo.settings.UserConfig;
import com.tost.gilles.frenchbreadrecipemaker.R;

public class ShareHelper {

    public static void share(View view, final Context currentContext) {

        String message_share_via = currentContext.getString(R.string.message_share_via);
        String message_intro = currentContext.getString(R.string.message_intro);
        String message_ingredients = currentContext.getString(R.string.message_ingredients);
        String message_method = currentContext.getString(R.string.message_method);

        String HTML_message_intro = message_intro + " (" + currentContext.getString(R.string.google_play_bread_recipes) + ")\n\n";
        // The ingredient and method bodies are read from S_SHARE_MSG_INGREDIENTS_RECIPE and
        // S_SHARE_MSG_METHOD_RECIPE, so those settings must be written before sharing.
        String HTML_message_ingredients = "" + message_ingredients + UserConfig.getInstance().getString("S_SHARE_MSG_INGREDIENTS_RECIPE") + "\n\n";
        String HTML_message_method = "" + message_method + UserConfig.getInstance().getString("S_SHARE_MSG_METHOD_RECIPE") + "\n";

        String HTML_message_text = HTML_message_intro + HTML_message_ingredients + HTML_message_method;

        // The tag-stripped copy feeds only the console print below; the intent carries the
        // unstripped text.
        String NONHTML_message_text = Html.fromHtml(HTML_message_text).toString();

        // setString commits through the preferences, so UserConfig must have been initialized with
        // a context first.
        UserConfig.getInstance().setString("S_SHARE_MSG_BREAD_RECIPE", HTML_message_text);

        System.out.println("HTML_message_text = " + NONHTML_message_text);

        final Intent sendIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK allows startActivity from a context that is not an activity.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, message_share_via);
        sendIntent.putExtra(Intent.EXTRA_TEXT, HTML_message_text);
        sendIntent.setType("text/plain");
        Intent chooserIntent = Intent.createChooser(sendIntent, message_share_via);
        // The chooser is the intent actually started, so it needs the same flag.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentContext.startActivity(chooserIntent);
    }
}
