/*
 * Toggle state extended with a name, empty by default, and an Attributes object created per
 * instance; the getter returns that object itself.
 */
package unnamed;

public final class UserInfo extends ToggleState
{
	private String name = "";
	private Attributes attributes = new Attributes();

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final Attributes getAttributes()
	{
		return attributes;
	}
}
