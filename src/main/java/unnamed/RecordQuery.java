package unnamed;

import java.util.ArrayList;

/**
 * Selects stored history records: the owner, the record types and, when named, the peer (site name).
 */
public final class RecordQuery {
	
	private long userId;

    private String siteName;

    /**
     * Starts at 0 without normalization; setLevel always normalizes through Group.
     */
    private int level = 0;

    private String ownerName;
    
    private ArrayList types = new ArrayList();
    
    /**
     * @return Returns the id.
     */
    public final long getUserId() {
        
    	return userId;
    }
    
    /**
     * @param id The id to set.
     */
    public final void setUserId(long id) {
        
    	this.userId = id;
    }
    
    /**
     * @return Returns the site name.
     */
    public final String getSiteName() {
        
    	return siteName;
    }
    
    /**
     * @param siteName The site name to set.
     */
    public final void setSiteName(String siteName) {
        
    	this.siteName = siteName;
    }

    /**
     * @return Returns the owner name.
     */
    public final String getOwnerName() {
        
    	return ownerName;
    }
    
    /**
     * @param ownerName The owner name to set.
     */
    public final void setOwnerName(String ownerName) {
        
    	this.ownerName = ownerName;
    }
    
    /**
     * @return Returns the level.
     */
    public final int getLevel() {
        
    	return level;
    }
    
    public final void setLevel(final int newLevel) {
        
    	level = Group.normalizeLevel(newLevel);
    }
    
    public final void addType(final int type) {
        
    	// Duplicates are kept; types are stored as Integer objects.
    	types.add(Integer.valueOf(type));
    }
    
    /**
     * Returns the list itself, so changes made by callers affect this query.
     */
    public final ArrayList getTypes() {
        
    	return types;
    }
}
