/*
 * Checks once whether the device is rooted, using RootBeer with the Agent's context, and pushes
 * the JSON object {"root": true/false} for upload under the "root" tag.
 */
package com.misarel.everisk.checkers.root;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.root.impl.RootBeer;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public class RootChecker extends OneTimeChecker {
  public RootChecker() {
    super("root");
  }

  @Override
  public void check() {
    EveriskLog.i("root check start");
    JSONObject jData = processData();
    // Null means the probe threw, so the upload is skipped rather than reporting false.
    if(jData != null) {
      push("upload", "root", jData.toString());
    }
  }

  public JSONObject processData() {
    JSONObject data = null;
    try {
      boolean isRoot = new RootBeer(Agent.getContext()).isRooted();
      // The object is built only after isRooted returns, so a failure never leaves a half-filled
      // result.
      data = new JSONObject();
      data.put("root", isRoot);
    } catch (Exception e) {
      EveriskLog.e("processData->Error", e);
      data = null;
    }
    return data;
  }
}
