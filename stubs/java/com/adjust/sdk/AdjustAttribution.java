// Stand-in for Adjust's attribution (com.adjust.sdk.AdjustAttribution): only the device's Adjust
// id, which the game's code reads.
package com.adjust.sdk;

public class AdjustAttribution {

    public String adid;
}
