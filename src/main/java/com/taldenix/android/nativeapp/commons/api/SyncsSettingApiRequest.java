/*
 * Reads sync settings from syncs/setting as a list of SyncSetting, and keeps the raw reply so
 * callers can read it again after parsing.
 */
package com.taldenix.android.nativeapp.commons.api;

import com.taldenix.android.nativeapp.commons.JsonUtil;
import com.taldenix.android.nativeapp.model.SyncSetting;

import java.util.List;

import org.json.JSONException;

public class SyncsSettingApiRequest extends BaseApiRequest<List<SyncSetting>> {
  /**
   * Null until parseJson has run; getJsonString then gives back the last body parsed.
   */
  private String jsonString;

  public SyncsSettingApiRequest() {
  }

  /**
   * Each flag adds its parameter as "1" only when true; false sends nothing, same as the
   * no-argument constructor.
   */
  public SyncsSettingApiRequest(boolean showQzone, boolean only_set) {
    if (showQzone) {
      putParam("show_qzone", "1");
    }
    if (only_set) {
      putParam("only_set", "1");
    }
  }

  @Override
  public String getPath() {
    return "syncs/setting";
  }

  @Override
  public List<SyncSetting> parseJson(String jsonString) throws JSONException {
    this.jsonString = jsonString;
    return JsonUtil.toSyncSettingList(jsonString);
  }

  public String getJsonString() {
    return jsonString;
  }
}
