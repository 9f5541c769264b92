/* Stand-in for Audience Network (see Ad). */
package com.facebook.ads;

/**
 * Empty, unlike the real AdError, which carries an error code and a message.
 */
public class AdError {
}
