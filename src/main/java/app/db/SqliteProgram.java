/*
 * Receives typed values for numbered SQL placeholders, as SimpleSqliteQuery fills them, and can be
 * closed.
 */
package app.db;

import java.io.Closeable;

public interface SqliteProgram extends Closeable
{
	public void bindDouble(int index, double value);

	public void bindString(int index, String value);

	public void bindNull(int index);

	public void bindLong(int index, long value);

	public void bindBlob(int index, byte[] value);
}
