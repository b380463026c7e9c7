package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner view. Ads are not rebuilt here: PlanA and RadioAct only
 * declare a field of this type and never create or show one.
 */
public class AdView {
}
