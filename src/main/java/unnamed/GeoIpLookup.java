/*
 * Maps a dotted IPv4 address to a location name. Address ranges are loaded once from a quoted CSV
 * file at construction, and each lookup binary-searches them. Ranges keep the file's order, so
 * results are only correct when the file lists them in ascending, non-overlapping order.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import com.topcmm.jchat.ChatApp;

public final class GeoIpLookup {

	private final ArrayList ranges = new ArrayList();
	
	public GeoIpLookup() {
		
		super();
		this.loadRanges();
	}
	
	public final String lookupLocation(String ipAddress) {
		
		// The loopback address is answered without a search.
		if (ipAddress.equals("127.0.0.1")) return "Localhost";
		String sIP = ipAddress;
		String[] aGES = sIP.split("\\.");
		int[] aIPNumbers = new int[4];
		for ( int i=0; i < 4; i++ ) {
			
			aIPNumbers[i] = Integer.parseInt(aGES[i]);
		}
		
		// convert to integer value
		double power = 256.0;
		double iIPValue = aIPNumbers[0]*power*power*power + aIPNumbers[1]*power*power + aIPNumbers[2]*power + aIPNumbers[3];
		double iStart;
		double iEnd;
		int iFirst = 0;
		int iLast = ranges.size() - 1;
		int iMiddle = 0;
		GeoRange aRI;

		// binary search	
		while ( iFirst <= iLast ) {
			
			iMiddle = (int)Math.floor((iFirst + iLast) / 2);
			aRI = (GeoRange)ranges.get(iMiddle);
			iStart = aRI.startIp;
			iEnd = aRI.endIp;
			// Both range bounds are inclusive.
			if ( (iStart <= iIPValue ) && (iIPValue <= iEnd) ) {
				
				return aRI.location;
			}
			// Below this range the upper half is discarded; above it the lower half is discarded.
			if ( iIPValue < iStart) {
				
				iLast = iMiddle - 1;
			} else {
				
				iFirst = iMiddle + 1;
			}
		}
		// Returned when no range contains the address, including when no ranges were loaded.
		return "Unknown";
	}
	
	private void loadRanges() {
		
		// The path is relative to the working directory, inside lib.
		final String localName = "lib" + ChatApp.separator + ChatApp.geoIpFileName;
		try {
			final FileReader localFile = new FileReader(localName);
			final BufferedReader bReader = new BufferedReader(localFile);
			double iIPStart;
			double iIPEnd;
			String sIPStart;
			String sIPEnd;
			String sLocation;
			// The first line is read and discarded as a header.
			String sLine = bReader.readLine(); // skip first line
			String[] a = null;
			while ( (sLine = bReader.readLine()) != null ) {
				
				sLine = sLine.trim();
				if ( sLine.length() > 0 ) {
					
					// Splitting on "," between quotes leaves a stray quote at the start of the
					// first field and at the end of the last.
					a = sLine.split("\",\"");
					// Lines that do not split into exactly five fields are skipped; field 0 holds
					// the start, field 1 the end and field 4 the location.
					if ( a.length == 5 ) {
						
						sIPStart = a[0].replaceAll("\"","");
						sIPEnd = a[1].replaceAll("\"","");
						sLocation = a[4].replaceAll("\"","");
						iIPStart = Double.parseDouble(sIPStart);
						iIPEnd = Double.parseDouble(sIPEnd);
						GeoRange aRange = new GeoRange(iIPStart, iIPEnd, sLocation);
						ranges.add(aRange);
					}
				}
			}
			localFile.close();
			bReader.close();			
		} catch (Exception error) {
			
		}
    }

}
