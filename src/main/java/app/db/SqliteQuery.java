/*
 * Pairs SQL text with a way to bind its arguments onto a SqliteProgram.
 */
package app.db;

public interface SqliteQuery
{
	public String getSql();

	public void bindTo(SqliteProgram program);
}
