package com.hp.HPPOSManager;

import android.os.Bundle;

import com.hp.HPPOSManager.common.ActivityInitializer;

/**
 * Shows only the instructions layout. It reads no extras and loads nothing.
 */
public class VisualTradeInstructionsActivity extends androidx.appcompat.app.e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitializer.initialize(this);
        setContentView(R.layout.activity_visual_trade_instructions);
    }
}
