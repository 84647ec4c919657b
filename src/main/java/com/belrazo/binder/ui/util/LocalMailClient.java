/*
 * Opens the user's mail app with a prefilled message, using ACTION_SENDTO with a mailto: URI. The
 * HTML body goes through Html.fromHtml and is put in both the plain and the HTML text extras.
 * sendMailToShare also attaches a file when one exists at the given path. NEW_TASK lets a context
 * that is not an activity start the intent. If no mail app is present, the failure is only logged.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;

public class LocalMailClient
{
    private static final String TAG = LocalMailClient.class.getSimpleName();
    
    private LocalMailClient(){}

    public static void send(Context aContext, String sendTo, String subject, String body)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        // A null recipient gives a bare "mailto:", so the user types the address in the mail app.
        intent.setData(Uri.parse("mailto:" + (sendTo == null ? "" : sendTo)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        
        try
        {
            aContext.startActivity(intent);
        }
        catch (ActivityNotFoundException x)
        {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
    
    public static void sendMailToShare(Context aContext, String sendTo, String subject, String body, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        intent.setData(Uri.parse("mailto:" + (sendTo == null ? "" : sendTo)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null or empty body leaves out both text extras instead of passing an empty converted
        // string.
        if(!TextUtils.isEmpty(body)){
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        }
        
        File file = new File(filePath);
        if(file.exists()){
            Uri uri = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        try
        {
            aContext.startActivity(intent);
        }
        catch (ActivityNotFoundException x)
        {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
}
