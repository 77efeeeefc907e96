/*
 * Abstracts a SQLite database connection: transactions, statement compilation, cursors from raw
 * SQL or SqliteQuery objects (optionally cancellable), and plain or argument-bound SQL execution;
 * it can be closed.
 */
package app.db;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable
{
	void beginTransaction();

	void endTransaction();

	SqliteStatement compileStatement(String sql);

	/**
	 * The query object supplies both the SQL text and its argument binding via bindTo.
	 */
	Cursor query(SqliteQuery sqliteQuery);

	List<Pair<String, String>> getAttachedDbs();

	void execSQL(String sql) throws SQLException;

	Cursor rawQuery(String sql);

	Cursor queryWithCancel(SqliteQuery sqliteQuery, CancellationSignal cancellationSignal);

	boolean isOpen();

	boolean isWriteAheadLoggingEnabled();

	String getPath();

	void setTransactionSuccessful();

	void execSQLWithArgs(String sql, Object[] bindArgs)
			throws SQLException;

}
