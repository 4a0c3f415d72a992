// Stand-in for the Adjust SDK's attribution callback (com.adjust.sdk): only the member the game's
// code implements.
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
