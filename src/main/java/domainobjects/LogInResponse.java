/*
 * Carries a login status string, exposed read-only through getStatus.
 */
package domainobjects;

public class LogInResponse {
	
	private String mStatus; 

	public String getStatus() {
		return mStatus;
	}
}
