/*
 * Numeric key with a name and a closed range parsed from "a|b" or a single value "a", ordered so
 * that overlapping ranges compare as equal. A sorted lookup by a point value therefore finds the
 * range that contains it.
 */
package unnamed;

import com.topcmm.core.util.NumberParser;

public final class RangeKey implements Comparable
{
	private String name;
	private double min = 0;
	private double max = 0;
	private String tag;

	public RangeKey(String name, String range, String tag)
	{
		if(name != null)
		this.name = name.toLowerCase();
		if(range != null)
		{
			int pipeIndex;
			// The pipe must come after the first character; a string starting with "|" is parsed
			// whole as a single value. A null range leaves min and max at 0.
			if((pipeIndex = range.indexOf('|')) > 0)
			{
				String[] parts = range.split("\\|");
				double first = NumberParser.parseDouble(parts[0]);
				double second = NumberParser.parseDouble(parts[1]);
				// The bounds are stored in order, so "10|2" gives min 2 and max 10.
				if(Double.compare(first,second) < 0)
				{
					min = first;
					max = second;
				}
				else
				{
					min = second;
					max = first;
				}
			}
			else
			{
				min = max = NumberParser.parseDouble(range);
			}
		}
		this.tag = tag;
	}

	/**
	 * Normalizes Double.compare to exactly -1, 0 or 1, because compareTo tests for those literal
	 * values.
	 */
	private static int compareDoubles(double d1, double d2)
	{
		int result;
		if((result = Double.compare(d1,d2)) < 0)
			return -1;
		else if(result == 0)
			return 0;
		else
			return 1;
	}

	public final String getName()
	{
		return name;
	}

	public final String getTag()
	{
		return tag;
	}

	public final double getMin()
	{
		return min;
	}

	public final double getMax()
	{
		return max;
	}

	public final int compareTo(Object o)
	{
		RangeKey other = (RangeKey)o;
		RangeKey self = this;
		int selfCmp = compareDoubles(min,self.max);
		int cmp;
		// Two points compare by value. For a point self and range other, the result is 0 inside
		// the bounds: with other 1|10, self 5, 1 and 10 give 0, 12 gives 1 and 0 gives -1.
		if((cmp = compareDoubles(other.min,other.max)) == 0 && selfCmp == 0)
			return compareDoubles(self.min,other.min);
		else if(selfCmp == 0)
		{
			if((cmp = compareDoubles(self.min,other.min)) == 1)
			{
				if((cmp = compareDoubles(self.min,other.max)) == -1)
					return 0;
				else
					return cmp;
			}
			else
				return cmp;
		}
		else if(cmp == 0)
		{
			if((cmp = compareDoubles(self.min,other.min)) == -1)
			{
				int upperCmp;
				if((upperCmp = compareDoubles(self.max,other.min)) == -1)
					return -1;
				else
					return 0;
			}
			else
				return cmp;
		}
		else
		{
			// Two ranges give 0 when they overlap or touch, for example 5|10 against 1|5. They
			// give -1 when self lies wholly below other and 1 when it lies wholly above.
			if((cmp = compareDoubles(self.min,other.max)) == 0)
				return 0;
			else if(cmp == -1)
			{
				if((cmp = compareDoubles(self.max,other.min)) == 0)
					return 0;
				else
					if(cmp == 1)
						return 0;
					else
						return -1;
			}
			else
				return 1;
		}
	}
}
