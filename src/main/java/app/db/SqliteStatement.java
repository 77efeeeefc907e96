/*
 * A bindable program that can also be run as an update/delete or as an insert.
 */
package app.db;

public interface SqliteStatement extends SqliteProgram
{
	public int executeUpdateDelete();

	public long executeInsert();
}
