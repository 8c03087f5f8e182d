/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it lets the free build run and contacts nothing. */
package com.facebook.ads;

public class AdError {
}
