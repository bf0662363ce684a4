package com.evlaren.club;

import android.os.Bundle;

/**
 * Reports the agent in extra "agentID" with the reason typed in, then closes.
 */
public class ReportAgentActivity extends MessageAgentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        path = "v1/Agents/Report";
        field = "Reason";
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which is where messageText is found. path and field are
        // only read when sending.
        messageText.setHint(R.string.report_hint);
    }
}
