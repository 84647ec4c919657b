/*
 * Reads the belrazo-push.json asset from the application's assets and turns it into a
 * BelrazoPushSettings with Gson; PushConfigManager calls loadSettings lazily.
 */
package com.evrizo.mobile.android.belrazo.pushconfig;

import com.google.gson.Gson;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.push.model.BelrazoPushSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class ConfigLoader {
  private String readConfigJson() {
    BufferedReader reader = null;

    try {
      reader =
          new BufferedReader(new InputStreamReader(EvrizoApplication.getInstance().getAssets()
              .open("belrazo-push.json")));

      StringBuilder sb = new StringBuilder();
      String line;
      // Lines are joined without separators, which keeps the JSON valid because line breaks are
      // only whitespace between tokens.
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }

      return sb.toString();
    } catch (IOException | NullPointerException e) {
      // a missing or unreadable asset yields an empty string
    } finally {
      // The reader is closed on both the success and the failure path; an error while closing is
      // only printed.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return "";
  }

  BelrazoPushSettings loadSettings(){
    // Gson returns null for an empty string, so a missing asset yields null settings rather than
    // an exception.
    return new Gson().fromJson(readConfigJson(), BelrazoPushSettings.class);
  }

}
