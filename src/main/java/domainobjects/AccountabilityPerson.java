package domainobjects;

/**
 * Represents a person who can be accountable (Can see your activity, or receive notifications about it, etc.
 * 
 */
public class AccountabilityPerson {
    /**
     * Fields are stored as given with no checks, so name and email may be null.
     */
    private String mName;
    private String mEmail;
    private boolean mCanSendMeNotifications;
    private boolean mCanReceiveNotificationsFromMe;

	// The following variable is used only when the user filters his accountabilityList.
	// It represents whether or not the person is in the filtered list.
	private boolean mFilteredShow;

	// This is used only in the person's list so that we could see the selected person with color. It is similar to selecting an item in a ListView.
	private boolean mHighlighted;

    /**
     * With this constructor both notification flags start false, as do the highlight and filter
     * flags.
     */
    public AccountabilityPerson(String name, String email) {
        setName(name);
        setEmail(email);
    }

    public AccountabilityPerson(String name, String email, boolean canSendMeNotifications, boolean canReceiveNotificationsFromMe) {
        setName(name);
        setEmail(email);
        setCanReceiveNotificationsFromMe(canReceiveNotificationsFromMe);
        setCanSendMeNotifications(canSendMeNotifications);
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getEmail() {
        return this.mEmail;
    }

    public void setCanSendMeNotifications(boolean enable) {
        this.mCanSendMeNotifications = enable;
    }

    public boolean isCanSendMeNotifications() {
        return this.mCanSendMeNotifications;
    }

    public void setCanReceiveNotificationsFromMe(boolean enable) {
        this.mCanReceiveNotificationsFromMe = enable;
    }

    public boolean isCanReceiveNotificationsFromMe() {
        return this.mCanReceiveNotificationsFromMe;
    }
	public boolean isHighlighted(){
		return this.mHighlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.mHighlighted = highlighted;
	}

	/**
	 * Checks whether the entered string is essentially the same name as this object's name.
	 * A difference in capitals is ignored.
	 * @param compareWithThis
	 * @return
	 */
	public boolean isExactMatchName(String compareWithThis){
		// The assert runs only when assertions are enabled. Otherwise a null argument throws
		// NullPointerException on the call below.
		assert compareWithThis != null;
        // Case is ignored but spaces are not, so "Ann " does not match "ann". A null stored name
        // never matches.
        if(mName != null && compareWithThis.compareToIgnoreCase(mName) == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the entered string is essentially the same email address as this object's email.
	 * A difference in capitals is ignored.
	 * @param compareWithThis
	 * @return
	 */
	public boolean isExactMatchEmail(String compareWithThis){
		assert compareWithThis != null;
        // Same rule as the name check: a null stored email returns false, and extra spaces make
        // the comparison fail.
        if(mEmail != null && compareWithThis.compareToIgnoreCase(mEmail) == 0){
			return true;
		}
		return false;
	}

}
