/*
 * Periodically gets sensitive-environment data from SensitiveEnvironmentData and pushes it for
 * upload under the "env_check" tag, with NAME identifying the checker.
 */
package com.misarel.everisk.checkers.sensitiveconfig;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.sensitiveconfig.impl.SensitiveEnvironmentData;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

public class SensitiveEnvironmentChecker extends PeriodicChecker {
  public static final String NAME = "sensitive_environment";

  public SensitiveEnvironmentChecker() {
    super(NAME, 10);
  }

  @Override
  public void check() {
    EveriskLog.i("sensitive env check start");
    JSONObject jData = SensitiveEnvironmentData.processData();
    if(jData != null) {
      push("upload", "env_check", jData.toString());
    } else {
      EveriskLog.i("check->finish:null");
    }
  }
}
