package unnamed;

import java.util.ArrayList;

public final class UserProfile2 {
	
	private long userId;

    private String name;

    /**
     * Starts at 0 without normalization; setLevel always normalizes through Group.
     */
    private int level = 0;

    private String email;
    
    private ArrayList roles = new ArrayList();
    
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
     * @return Returns the name.
     */
    public final String getName() {
        
    	return name;
    }
    
    /**
     * @param name The name to set.
     */
    public final void setName(String name) {
        
    	this.name = name;
    }

    /**
     * @return Returns the email.
     */
    public final String getEmail() {
        
    	return email;
    }
    
    /**
     * @param email The email to set.
     */
    public final void setEmail(String email) {
        
    	this.email = email;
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
    
    public final void addRole(final int role) {
        
    	// Duplicates are kept; roles are stored as Integer objects.
    	roles.add(Integer.valueOf(role));
    }
    
    /**
     * Returns the list itself, so changes made by callers affect this profile.
     */
    public final ArrayList getRoles() {
        
    	return roles;
    }
}
