package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContentFilter
{
	private ArrayList patterns = new ArrayList();

	/**
	 * Null, blank or unparseable URLs and an empty pattern list all match. Otherwise the host, the
	 * text between "//" and the next "/", lower-cased, must contain some pattern.
	 */
	public final boolean matches(String url)
	{
		if(url == null)
		return true;
		try{
			url = url.trim();
			if(url.length() == 0 || patterns.size() == 0)
			return true;
			for(Iterator it = patterns.iterator(); it.hasNext();)
			{
				String pattern = (String)it.next();
				String rest = url.substring(url.indexOf("//")+2);
				String host = rest.substring(0,rest.indexOf("/")).toLowerCase();
				if(host.indexOf(pattern) > -1)
				return true;
			}
			return false;
		}catch(Exception e){
			return true;
		}
	}

	public final void clear()
	{
		patterns.clear();
	}

	public final void addPattern(String pattern)
	{
		try{
			if((pattern = pattern.trim()).length() <= 0 || pattern.equalsIgnoreCase("*"))
			return;
			int star;
			// Drops the star and the character after it, so "*.abc" becomes "abc".
			if((star = pattern.indexOf("*")) > -1)
			pattern = pattern.substring(star+2);
			if(pattern.length() <= 0)
			return;
			patterns.add(pattern.toLowerCase());
		}catch(Exception e){}
	}
}
