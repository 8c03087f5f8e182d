package constants;

/**
 * PROBABILITY_NUM_INTERSTITIAL must stay at or below PROBABILITY_MAX_DISPLAY_INTERSTITIAL, or the
 * range its comment describes reaches past the largest random value.
 */
public class Constants {

    // Days until interstitial shown after day login.
    public static final long LENGTH_OF_TIME_SINCE_LOG_IN_BEFORE_SHOWING_INTERSTITIAL = 7;

    // Days passed since the last time interstitial was shown until it can be shown again.
    public static final long LENGTH_OF_TIME_SINCE_LAST_SHOWING_INTERSTITIAL = 15;

    // Maximum randomized number that defines whether we show interstitial
    public static final int PROBABILITY_MAX_DISPLAY_INTERSTITIAL = 8;

    // When the probability number is between 0 and this number, we display interstitial
    public static final int PROBABILITY_NUM_INTERSTITIAL = 5;

    // Duration of calendar day expanding when user scrolls on it
    public static final int DURATION_ANIMATION_DAY_EXPANDING = 300;
}
