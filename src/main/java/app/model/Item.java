/*
 * Defines a row type built from one tab-separated line whose last two fields hold integer grids.
 * parseGrid turns a grid field into jagged int arrays, and Unit uses it for its route fields as
 * well.
 */
package app.model;

import kairo.android.util.TextUtil;

public final class Item extends ItemBase {
	
	public String label;
	
	public int level;
	
	public int[][] costs;
	
	public int[][] bonuses;
	
	public Item() {
		
	}
	
	/**
	 * Expects five tab-separated fields in this order: id, label, level, costs grid, bonuses grid.
	 */
	public Item(String line) {
		String[] fields = TextUtil.split(line, "\t", true, false);
		
		this.id = Integer.parseInt(fields[0]);
		this.label = fields[1];
		this.level = Integer.parseInt(fields[2]);
		this.costs = parseGrid(fields[3]);
		this.bonuses = parseGrid(fields[4]);
	}
	
	// Rows are separated by '&', cells within a row by ','.
	public static int[][] parseGrid(String s) {
		int[][] grid;
		
		// A null or empty field gives a grid with zero rows, not null.
		if (s == null || s.length() == 0) {
			grid = new int[0][];
		} else {
			// For example "1,2&3" splits into rows "1,2" and "3" and gives {{1,2},{3}}, so rows
			// may differ in length.
			String[] rows = TextUtil.split(s, "&", true, false);
			grid = new int[rows.length][];
			
			for (int i = 0; i < rows.length; i++) {
				String[] cells = TextUtil.split(rows[i], ",", true, false);
				grid[i] = new int[cells.length];
				
				for (int j = 0; j < cells.length; j++) {
					grid[i][j] = Integer.parseInt(cells[j]);
				}
			}
		}
		return grid;
	}

	public static String[] tags;
	
}
