/*
 * Holds an SQL string with positional arguments and, when bindTo is called, binds each argument
 * onto a SqliteProgram by its Java type through the static bindArgs and bindValue helpers.
 */
package app.db;

public final class SimpleSqliteQuery implements SqliteQuery
{
	private final String sql;
	private final Object[] bindArgs;

	/**
	 * @param sql
	 * @param bindArgs data类型为：null, byte[], float, double, long, int, short, byte, string
	 */
	public SimpleSqliteQuery(String sql, Object[] bindArgs)
	{
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	/**
	 * Chooses the program's bind call by the value's runtime type: Float and Double widen to
	 * double, Long, Integer, Short and Byte widen to long, and any unmatched type throws
	 * IllegalArgumentException.
	 */
	private static void bindValue(SqliteProgram program,
								  int index, Object value)
	{
		if (value == null)
		{
			program.bindNull(index);
		}
		else if (value instanceof byte[])
		{
			program.bindBlob(index, (byte[]) value);
		}
		else if (value instanceof Float)
		{
			program.bindDouble(index, (Float) value);
		}
		else if (value instanceof Double)
		{
			program.bindDouble(index, (Double) value);
		}
		else if (value instanceof Long)
		{
			program.bindLong(index, (Long) value);
		}
		else if (value instanceof Integer)
		{
			program.bindLong(index, (Integer) value);
		}
		else if (value instanceof Short)
		{
			program.bindLong(index, (Short) value);
		}
		else if (value instanceof Byte)
		{
			program.bindLong(index, (Byte) value);
		}
		else if (value instanceof String)
		{
			program.bindString(index, (String) value);
		}
		else if (value instanceof Boolean)
		{
			// Booleans are stored as the integers 1 and 0.
			Boolean bool = (Boolean) value;
			program.bindLong(index, bool ? 1 : 0);
		}
		else
		{
			throw new IllegalArgumentException("Cannot bind " + value
					+ " at index " + index
					+ " Supported types: null, byte[], float, double, long, int,"
					+ " short, byte, string");
		}
	}

	public static void bindArgs(SqliteProgram program, Object[] bindArgs)
	{
		// A null array binds nothing, which the one-argument constructor relies on.
		if (bindArgs == null)
		{
			return;
		}
		int i = 0;
		for (Object arg : bindArgs)
		{
			// Incremented before binding so indexes start at 1: {null, "a"} gives bindNull(1) then
			// bindString(2, "a").
			i++;
			bindValue(program, i, arg);
		}
	}

	@Override
	public void bindTo(SqliteProgram program)
	{
		bindArgs(program, bindArgs);
	}

	@Override
	public String getSql()
	{
		return sql;
	}

	public SimpleSqliteQuery(String sql)
	{
		this(sql, null);
	}
}
