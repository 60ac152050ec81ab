package com.solroren.quotes.info;

/**
 * The base class of the info objects, identified by an id and a name.
 *
 */
public abstract class BaseInfo {

    /**
     * Return the instance name
     * 
     * @return The instance unique name.
     */
    public abstract String getName();
    
    /**
     * Return the instance id
     * 
     * @return The instance id.
     */
    public abstract long getId();

    /**
     * Decide if this instance is equal to another.
     * 
     * @param o
     *            The other object instance.
     * 
     * @return True if equal; otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        
        // Equal when either the ids or the names match, so the same name with different ids still
        // counts as equal. The other object's name must not be null.
        if (o instanceof BaseInfo){
            return ((BaseInfo)o).getId() == this.getId() ||  ((BaseInfo)o).getName().equals(this.getName());
        } else {
            return super.equals(o);
        }
    }

    /**
     * Equal objects may share only the id or only the name, so all give one hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
