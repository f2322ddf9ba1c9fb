/*
 * Wraps one Android Cursor and reads typed values from its current row, by column index or by
 * column name. Each name overload looks up the index with getColumnIndex and then reads or
 * delegates with it. The AllowNull variants check isNull first and return Java null for a SQL
 * NULL, instead of whatever the plain getter yields for that cell. The caller positions the
 * cursor; no method here moves it or closes it.
 */
package com.evdaro.psdg.android.commons;

import android.database.Cursor;

public class CursorAccess {
	
	/**
	 * The only state the wrapper holds, so every getter reads whatever row the cursor is on at the
	 * moment of the call.
	 */
	private Cursor mCursor;

	public CursorAccess(Cursor c) {
		mCursor = c;
	}
	
	public Cursor getCursor() {
		return mCursor;
	}
	
	public int getInt(int colIdx) {
		return mCursor.getInt(colIdx);
	}
	
	public int getInt(String colName) {
		// getColumnIndex returns -1 for an unknown column name, and that -1 is passed straight to
		// the cursor, which decides what happens.
		return mCursor.getInt(mCursor.getColumnIndex(colName));
	}
	
	/**
	 * Example: for a NULL cell this returns null, while getInt on the same cell returns whatever
	 * the cursor converts NULL to.
	 */
	public Integer getIntegerAllowNull(int colIdx) {
		Integer integer = null;
		if (!mCursor.isNull(colIdx)) {
			integer = Integer.valueOf(mCursor.getInt(colIdx));
		}
		return integer;
	}
	
	public Integer getIntegerAllowNull(String colName) {
		// The name is resolved once, so the null check and the read always use the same column.
		return getIntegerAllowNull(mCursor.getColumnIndex(colName));
	}
	
	public long getLong(int colIdx) {
		return mCursor.getLong(colIdx);
	}
	
	public long getLong(String colName) {
		return mCursor.getLong(mCursor.getColumnIndex(colName));
	}
	
	public Long getLongAllowNull(int colIdx) {
		Long l = null;
		if (!mCursor.isNull(colIdx)) {
			l = Long.valueOf(mCursor.getLong(colIdx));
		}
		return l;
	}
	
	public Long getLongAllowNull(String colName) {
		return getLongAllowNull(mCursor.getColumnIndex(colName));
	}
	
	public String getString(int colIdx) {
		return mCursor.getString(colIdx);
	}
	
	public String getString(String colName) {
		return mCursor.getString(mCursor.getColumnIndex(colName));
	}

	public String getStringAllowNull(int colIdx) {
		String str = null;
		if (!mCursor.isNull(colIdx)) {
			str = mCursor.getString(colIdx);
		}
		return str;
	}
	
	public String getStringAllowNull(String colName) {
		return getStringAllowNull(mCursor.getColumnIndex(colName));
	}
	
	public byte[] getBlob(int colIdx) {
		return mCursor.getBlob(colIdx);
	}
	
	public byte[] getBlob(String colName) {
		return mCursor.getBlob(mCursor.getColumnIndex(colName));
	}
	
	/**
	 * Same null rule as the other AllowNull getters, so the caller gets null rather than the
	 * cursor's own result for a NULL cell.
	 */
	public byte[] getBlobAllowNull(int colIdx) {
		byte[] blob = null;
		if (!mCursor.isNull(colIdx)) {
			blob = mCursor.getBlob(colIdx);
		}
		return blob;
	}
	
	public byte[] getBlobAllowNull(String colName) {
		return getBlobAllowNull(mCursor.getColumnIndex(colName));
	}
	
	public double getDouble(int colIdx) {
		return mCursor.getDouble(colIdx);
	}
	
	public double getDouble(String colName) {
		return mCursor.getDouble(mCursor.getColumnIndex(colName));
	}
	
	public Double getDoubleAllowNull(int colIdx) {
		Double d = null;
		if (!mCursor.isNull(colIdx)) {
			d = Double.valueOf(mCursor.getDouble(colIdx));
		}
		return d;
	}
	
	public Double getDoubleAllowNull(String colName) {
		return getDoubleAllowNull(mCursor.getColumnIndex(colName));
	}

	public float getFloat(int colIdx) {
		return mCursor.getFloat(colIdx);
	}
	
	public float getFloat(String colName) {
		return mCursor.getFloat(mCursor.getColumnIndex(colName));
	}
	
	public Float getFloatAllowNull(int colIdx) {
		Float f = null;
		if (!mCursor.isNull(colIdx)) {
			f = Float.valueOf(mCursor.getFloat(colIdx));
		}
		return f;
	}
	
	public Float getFloatAllowNull(String colName) {
		return getFloatAllowNull(mCursor.getColumnIndex(colName));
	}

	public short getShort(int colIdx) {
		return mCursor.getShort(colIdx);
	}
	
	public short getShort(String colName) {
		return mCursor.getShort(mCursor.getColumnIndex(colName));
	}
	
	public Short getShortAllowNull(int colIdx) {
		Short s = null;
		if (!mCursor.isNull(colIdx)) {
			s = Short.valueOf(mCursor.getShort(colIdx));
		}
		return s;
	}
	
	public Short getShortAllowNull(String colName) {
		return getShortAllowNull(mCursor.getColumnIndex(colName));
	}

}
