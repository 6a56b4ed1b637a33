/*
 * Base for classes that map cursor rows to entities: subclasses implement cursorToEntity, and the
 * two helpers read the first row or every row, closing any non-null cursor even if mapping throws.
 */
package com.ralroren.cobrainstallatori.data.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorDao<T> {

	protected T getSingleFromCursor(Cursor cursor) {
		try {
			if(cursor != null && cursor.moveToFirst())
				return cursorToEntity(cursor);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		// A null cursor or one with no rows gives null.
		return null;
	}
	
	protected List<T> getListFromCursor(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			if(cursor != null) {
				while(cursor.moveToNext())
					list.add(cursorToEntity(cursor));
			}
				
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	}

	protected abstract T cursorToEntity(Cursor cursor);
	

}
