/*
 * Parses one tab-separated line: the first three fields must be integers, title and target default
 * to empty, and <pid> in the target becomes 57.
 */
package app.form;

import kairo.android.util.TextUtil;

final class LineupEntry {
	public int imageIndex;
	public int type;
	public int level;
	public String title;
	public String target;

	public LineupEntry(String line) {
		String[] parts = TextUtil.split(line, "\t");
		this.imageIndex = Integer.parseInt(parts[0]);
		this.type = Integer.parseInt(parts[1]);
		this.level = Integer.parseInt(parts[2]);
		this.title = 3 < parts.length ? parts[3] : "";
		this.target = 4 < parts.length ? TextUtil.replace(parts[4], "<pid>",
				String.valueOf(57)) : "";
	}
}
