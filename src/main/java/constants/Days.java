/*
 * Weekday constants whose names match uppercased US-English day names, for valueOf lookups.
 */
package constants;

public enum Days{MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
					FRIDAY, SATURDAY, SUNDAY }
