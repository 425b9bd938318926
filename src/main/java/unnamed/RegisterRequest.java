/*
 * Plain holder that carries a registration's user name, encoded password and action type to the
 * data manager. The strings default to empty and the action type to 0.
 */
package unnamed;

public final class RegisterRequest
{
	private String userName = "";
	private String password = "";
	private int actType = 0;

	public final String getUserName()
	{
		return userName;
	}

	public final void setUserName(String userName)
	{
		this.userName = userName;
	}

	public final String getPassword()
	{
		return password;
	}

	public final void setPassword(String password)
	{
		this.password = password;
	}

	public final int getActType()
	{
		return actType;
	}

	public final void setActType(int actType)
	{
		this.actType = actType;
	}
}
