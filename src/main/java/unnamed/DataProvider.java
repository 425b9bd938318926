package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One pooled connection with one prepared statement at a time; the connection is taken on first use.
 */
public final class DataProvider {

	private final DatabasePool pool;

	private Connection connection;

	private PreparedStatement statement;

	private ResultSet resultSet;

	public DataProvider(DatabasePool pool) {
		this.pool = pool;
	}

	private Connection connect() throws SQLException {
		if (connection == null)
			connection = pool.getConnection();
		return connection;
	}

	public final boolean testConnection() throws SQLException {
		return !connect().isClosed();
	}

	/**
	 * Prepares sql, closing the statement and result set prepared before it.
	 */
	public final void prepare(String sql) throws SQLException {
		closeStatement();
		statement = connect().prepareStatement(sql);
	}

	public final void setString(int index, String value) throws SQLException {
		statement.setString(index, value);
	}

	public final void setInt(int index, int value) throws SQLException {
		statement.setInt(index, value);
	}

	public final void setLong(int index, long value) throws SQLException {
		statement.setLong(index, value);
	}

	public final void setObject(int index, Object value) throws SQLException {
		statement.setObject(index, value);
	}

	public final ResultSet executeQuery() throws SQLException {
		resultSet = statement.executeQuery();
		return resultSet;
	}

	public final int executeUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	private void closeStatement() {
		try {
			if (resultSet != null)
				resultSet.close();
		} catch (SQLException e) {
		}
		resultSet = null;
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
		}
		statement = null;
	}

	/** Closes the result set, the statement and the connection; errors are swallowed. */
	public final void close() {
		closeStatement();
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
		}
		connection = null;
	}
}
