/*
 * One inclusive address range, stored as numeric start and end values, together with its location
 * name.
 */
package unnamed;

final class GeoRange {
	
	public double startIp;
	
	public double endIp;
	
	public String location;
	
	public GeoRange(final double iStart, final double iEnd, final String lctn) {
		super();
		this.startIp = iStart;
		this.endIp = iEnd;
		this.location = lctn;
	}
	
}
