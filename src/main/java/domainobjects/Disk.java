package domainobjects;

/**
 * One workout of the program: its title and description. The key is the disk's number in
 * R.array.disk_order; disks from the API carry it as their map key instead.
 */
public class Disk {
	private int mKey;
	private String mTitle;
	private String mDescription;

	public Disk(String title, String description) {
		mTitle = title;
		mDescription = description;
	}

	public Disk(int key, String title, String description) {
		this(title, description);
		mKey = key;
	}

	public int getKey() {
		return mKey;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
