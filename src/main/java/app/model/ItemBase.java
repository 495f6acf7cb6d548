package app.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared base for table rows: every subclass constructor fills id, and flags is read as a bit set.
 */
public class ItemBase {
	
	public int id;
	
	public int flags;

	/** Restores the row's saved part; rows that keep nothing read nothing. Subclasses with state override it. */
	public void readState(InputStream in) throws IOException {
	}

	/** Saves the row's changing part in the order readState reads it. */
	public void writeState(OutputStream out) throws IOException {
	}

	/** Returns the row to its state at the start of a new game. */
	public void reset() {
	}

}
