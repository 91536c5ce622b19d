/*
 * Status contract shared by the sheet, table and row nodes of the comparison tree.
 */
package com.ixlelia.perfume.core.compare;

public interface Differential {
    
    enum Status{UNDETECTED,SKIPPED,ADDED,DELETED,UNMATCHED,MATCHED};
    
    public Status getStatus();
    public void setStatus(Status status);

}
