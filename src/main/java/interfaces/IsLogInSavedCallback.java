/*
 * Answers whether a saved login token exists, and hands over the token when one does.
 */
package interfaces;

public interface IsLogInSavedCallback {
    void yes(String token);
    void no();
}
