/*
 * Reads and changes the caller-ID entries of the user's line over HTTP. fetchLines GETs the line
 * URI and parses a list, fetchStatus GETs its "status" sub-path for one entry, and updateGroupType
 * PUTs a group id and type to that same sub-path. Each runs an AsyncTask that does the request in
 * the background and then calls the listener on the main thread: onLoaded on HTTP 200, otherwise
 * onError with the status (0 when no response arrived) and the response body or exception message.
 * getCallerIdLabel and getDisplayName turn a CallerId into display text.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdManager
{
  // singleton class
  private static CallerIdManager instance; 

  /**
   * Written by fetchStatus on its background thread and returned by getStatusCallerId; it stays
   * null until a status body parses.
   */
  private CallerId statusCallerId = null;
  /**
   * Replaced by the parsed list on every fetchLines call that gets HTTP 200.
   */
  private ArrayList<CallerId> callerIds = null;

  private CallerIdManager() {}

  public enum CallerIdType {
    ANONYMOUS,
    ACD,
    ACD_LIGHT,
    ATTENDANT,
    SWITCHBOARD,
    OFFICE_FIXED,
    PRIVATE_FIXED,
    OFFICE_MOBILE,
    PRIVATE_MOBILE
  }

  /**
   * Returns null when the user line URI is null; extended adds a "status" path segment to that
   * URI.
   */
  private String buildStatusUri(boolean extended)
  {
    String uri_str = null;
    Uri uri = ServerUrls.userLineUri();

    if (uri != null)
    {
      if (extended)
      {
        uri = uri.buildUpon().appendPath("status").build();
      }

      uri_str = uri.toString();
    }

    return uri_str;
  }

  /**
   * Example: groupId 3 with OFFICE_MOBILE gives an object with groupId 3 and type "OFFICE_MOBILE",
   * the same enum names that parseCallerId matches.
   */
  private String buildGroupJson(int groupId, CallerIdType groupType)
  {
    JSONObject jsonObject = new JSONObject();

    try
    {
      jsonObject.put("groupId", groupId);
      jsonObject.put("type", groupType.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return jsonObject.toString();
  }

  public static CallerIdManager getInstance()
  {
    if (instance == null)
    {
      instance = new CallerIdManager();
    }

    return instance;
  }

  /**
   * Returns an empty string if the context, the entry or its type is missing; ATTENDANT, ACD and
   * ACD_LIGHT use the entry's own name, and both mobile types share one string.
   */
  public String getCallerIdLabel(CallerId callerID, Context context)
  {
    String callerIdType = "";

    if (context != null && callerID != null && callerID.getLineType() != null)
    {
      switch (callerID.getLineType())
      {
        case ANONYMOUS:
          callerIdType = context.getString(R.string.callerid_anonymous);
          break;
        case ATTENDANT:
          callerIdType = callerID.getName();
          break;
        case PRIVATE_FIXED:
          callerIdType = context.getString(R.string.callerid_private_fixed);
          break;
        case OFFICE_FIXED:
          callerIdType = context.getString(R.string.callerid_office_fixed);
          break;
        case OFFICE_MOBILE:
          callerIdType = context.getString(R.string.callerid_mobile);
          break;
        case ACD:
        case ACD_LIGHT:
          callerIdType = callerID.getName();
          break;
        case SWITCHBOARD:
          callerIdType = context.getString(R.string.callerid_switchboard);
          break;
        case PRIVATE_MOBILE:
          callerIdType = context.getString(R.string.callerid_mobile);
          break;
        default:
            callerIdType = context.getString(R.string.callerid_other);
      }
    }

    return callerIdType;
  }

  /**
   * Example: number "123" with OFFICE_FIXED gives "123 (" plus the office-fixed label plus ")"; a
   * null type is not ANONYMOUS and gives "123 ()".
   */
  public String getDisplayName(CallerId callerID, Context context)
  {
    String displayName = "";

    if (callerID != null)
    {
      if (callerID.getLineType() != CallerIdType.ANONYMOUS)
      {
        String callerIdType = getCallerIdLabel(callerID, context);

        displayName = callerID.getNumber() + " (" + callerIdType + ")";
      }
      else if (context != null)
      {
        // For an anonymous entry with a null context the result stays empty.
        displayName = context.getString(R.string.callerid_anonymous);
      }
    }

    return displayName;
  }

  public interface CallerIdListener {
    public void onError(int errorCode, String errorMessage);
    public void onLoaded(ArrayList<CallerId> callerIds);
  }

  public void fetchLines(final CallerIdListener listener)
  {
    String uri_string = buildStatusUri(false);

    AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>> task = new AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>>()
    {
      // These fields carry the outcome from doInBackground to onPostExecute.
      int statusCode = 0;
      String errorMsg = null;

      protected ArrayList<CallerId> doInBackground(Void... params)
      {
        ArrayList<CallerId> lines = null;

        try
        {
          HttpResponse response = HttpClient.getInstance().getUrl(uri_string);
          statusCode = response.getStatusCode();
          if (statusCode == 200)
          {
            String jsonString = response.readBody();
            // Also caches the list in callerIds while still on the background thread.
            lines = callerIds = parseLines(jsonString);
          }
          else
          {
            errorMsg = response.readBody();
          }
        }
        catch (IOException e)
        {
          // Status 0 tells the listener that no HTTP response was received.
          statusCode = 0;
          errorMsg = e.getMessage();
        }

        return lines;
      }

      protected void onPostExecute(ArrayList<CallerId> callerIds)
      {
        if (listener == null)
        {
          return;
        }

        if (statusCode == 200)
        {
          listener.onLoaded(callerIds);
        }
        else
        {
          listener.onError(statusCode, errorMsg);
        }
      }
    };

    task.execute();
  }

  public void fetchStatus(final CallerIdListener listener)
  {
    String uri_string = buildStatusUri(true);

    AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>> task = new AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>>()
    {
      int statusCode = 0;
      String errorMsg = null;

      protected ArrayList<CallerId> doInBackground(Void... params)
      {
        ArrayList<CallerId> lines = null;

        try
        {
          HttpResponse response = HttpClient.getInstance().getUrl(uri_string);
          statusCode = response.getStatusCode();
          if (statusCode == 200)
          {
            String jsonString = response.readBody();

            try
            {
              JSONObject jsonObject = new JSONObject(jsonString);
              lines = new ArrayList<>();
              statusCallerId = parseCallerId(jsonObject);

              lines.add(statusCallerId);
            }
            catch (JSONException e)
            {
              // On a malformed body, lines stays null while statusCode is still 200, so onLoaded
              // receives null.
              e.printStackTrace();
            }
          }
          else
          {
            errorMsg = response.readBody();
          }
        }
        catch (IOException e)
        {
          statusCode = 0;
          errorMsg = e.getMessage();
        }

        return lines;
      }

      protected void onPostExecute(ArrayList<CallerId> callerIds)
      {
        if (listener == null)
        {
          return;
        }

        if (statusCode == 200)
        {
          listener.onLoaded(callerIds);
        }
        else
        {
          listener.onError(statusCode, errorMsg);
        }
      }
    };

    task.execute();
  }

  public CallerId getStatusCallerId()
  {
    return statusCallerId;
  }

  /**
   * Three shapes are accepted: a "lines" array, a "lines" object holding a "line" array, or a
   * top-level "line" array; any other shape or invalid JSON gives an empty list, and a failure
   * partway keeps the entries already parsed.
   */
  public ArrayList<CallerId> parseLines(String jsonString)
  {
    ArrayList<CallerId> lines = new ArrayList<>();

    JSONObject json = null;
    try
    {
      json = new JSONObject(jsonString);
      JSONArray arr = json.optJSONArray("lines");

      if (arr != null)
      {
        for (int i = 0; i < arr.length(); i++)
        {
          lines.add(parseCallerId(arr.getJSONObject(i)));
        }
      }
      else if (json.optJSONObject("lines") != null)
      {
        JSONObject jsonObject = json.optJSONObject("lines");
        arr = jsonObject.optJSONArray("line");

        if (arr != null)
        {
          for (int i = 0; i < arr.length(); i++)
          {
            lines.add(parseCallerId(arr.getJSONObject(i)));
          }
        }
      }
      else if (json.optJSONArray("line") != null)
      {
        arr = json.optJSONArray("line");

        if (arr != null)
        {
          for (int i = 0; i < arr.length(); i++)
          {
            lines.add(parseCallerId(arr.getJSONObject(i)));
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return lines;
  }

  /**
   * A null object gives an empty CallerId, and each field is set only when its key is present; a
   * wrong value type stops parsing, and the partly filled object is still returned.
   */
  public CallerId parseCallerId(JSONObject json)
  {
    CallerId callerID = new CallerId();

    if (json == null)
    {
      return callerID;
    }

    try
    {
      if (json.has("groupId"))
      {
        callerID.setGroupId(json.getInt("groupId"));
      }

      if (json.has("type"))
      {
        String radioLabel = json.getString("type");

        // The match is exact and case-sensitive against enum names, so for example "acd" matches
        // nothing and the line type is left unset.
        if (radioLabel.equals(CallerIdType.ACD.toString()))
        {
          callerID.setLineType(CallerIdType.ACD);
        }
        else if (radioLabel.equals(CallerIdType.ACD_LIGHT.toString()))
        {
          callerID.setLineType(CallerIdType.ACD_LIGHT);
        }
        else if (radioLabel.equals(CallerIdType.ANONYMOUS.toString()))
        {
          callerID.setLineType(CallerIdType.ANONYMOUS);
        }
        else if (radioLabel.equals(CallerIdType.ATTENDANT.toString()))
        {
          callerID.setLineType(CallerIdType.ATTENDANT);
        }
        else if (radioLabel.equals(CallerIdType.SWITCHBOARD.toString()))
        {
          callerID.setLineType(CallerIdType.SWITCHBOARD);
        }
        else if (radioLabel.equals(CallerIdType.OFFICE_FIXED.toString()))
        {
          callerID.setLineType(CallerIdType.OFFICE_FIXED);
        }
        else if (radioLabel.equals(CallerIdType.OFFICE_MOBILE.toString()))
        {
          callerID.setLineType(CallerIdType.OFFICE_MOBILE);
        }
        else if (radioLabel.equals(CallerIdType.PRIVATE_FIXED.toString()))
        {
          callerID.setLineType(CallerIdType.PRIVATE_FIXED);
        }
        else if (radioLabel.equals(CallerIdType.PRIVATE_MOBILE.toString()))
        {
          callerID.setLineType(CallerIdType.PRIVATE_MOBILE);
        }
      }

      if (json.has("number"))
      {
        callerID.setNumber(json.getString("number"));
      }

      if (json.has("name"))
      {
        callerID.setName(json.getString("name"));
      }

      if (json.has("active"))
      {
        callerID.setActive(json.getBoolean("active"));
      }

    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return callerID;
  }

  /**
   * Success means HTTP 200 only, and it is signalled by onLoaded with an empty list; the listener
   * is dereferenced without a null check, so it must not be null.
   */
  public void updateGroupType(int groupId, CallerIdType groupType, final CallerIdListener listener)
  {
    String uri_string = buildStatusUri(true);

    AsyncTask<Void, Boolean, Boolean> task = new AsyncTask<Void, Boolean, Boolean>()
    {
      int statusCode = 0;
      String errorMsg = null;

      protected Boolean doInBackground(Void... params)
      {
        boolean succeeded = false;

        try
        {
          String json = buildGroupJson(groupId, groupType);
          String getContentType = "application/json; charset=utf-8";

          HttpResponse response = HttpClient.getInstance().putUrl(uri_string, json, getContentType);
          statusCode = response.getStatusCode();
          if (statusCode == 200)
          {
            succeeded = true;
          }
          else
          {
            errorMsg = response.readBody();
          }
        }
        catch (IOException e)
        {
          // statusCode stays 0 unless a response arrived before the failure.
          errorMsg = e.getMessage();
        }

        return succeeded;
      }

      protected void onPostExecute(Boolean result)
      {
        if (result == true)
        {
          listener.onLoaded(new ArrayList<CallerId>());
        }
        else
        {
          listener.onError(statusCode, errorMsg);
        }
      }
    };

    task.execute();
  }

}
