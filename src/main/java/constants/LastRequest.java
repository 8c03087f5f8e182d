package constants;

/**
 * To know whether to take the user to the previous view or the next view.
 * It can also leave them in the current view.
 */
public enum LastRequest { NEXT, PREVIOUS, CURRENT }
