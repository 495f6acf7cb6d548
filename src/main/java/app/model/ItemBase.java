package app.model;

/**
 * Shared base for table rows: every subclass constructor fills id, and flags is read as a bit set.
 */
public class ItemBase {
	
	public int id;
	
	public int flags;

}
