// Stand-in for the B4A runtime's SQL library, on android.database.sqlite.
package anywheresoftware.b4a.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.objects.collections.List;

public class SQL {
    private SQLiteDatabase db;

    public void Initialize(String dir, String file, boolean createIfNecessary) {
        db = SQLiteDatabase.openDatabase(new java.io.File(dir, file).getPath(), null,
                createIfNecessary ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READWRITE);
    }

    public void ExecNonQuery(String statement) {
        db.execSQL(statement);
    }

    public void ExecNonQuery2(String statement, List args) {
        Object[] values = new Object[args.getSize()];
        for (int i = 0; i < values.length; i++)
            values[i] = args.Get(i);
        db.execSQL(statement, values);
    }

    public Cursor ExecQuery(String query) {
        return db.rawQuery(query, null);
    }

    /** The first column of the first row, or null when there is none. */
    public String ExecQuerySingleResult(String query) {
        try (Cursor cursor = db.rawQuery(query, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static class ResultSetWrapper {
        private Cursor cursor;

        public void setObject(Cursor cursor) {
            this.cursor = cursor;
        }

        /** Moves to the next row; false after the last. */
        public boolean NextRow() {
            return cursor.moveToNext();
        }

        public void Close() {
            cursor.close();
        }

        public int GetInt(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }
}
