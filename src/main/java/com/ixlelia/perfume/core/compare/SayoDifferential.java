/*
 * Root of the comparison tree. It holds both whole snapshots, the table differentials in the order
 * Comparator added them, and the rolled-up status.
 */
package com.ixlelia.perfume.core.compare;

import com.ixlelia.perfume.core.model.Sayo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class SayoDifferential implements Differential{
    
    private Sayo yin;
    private Sayo yang;
	/**
	 * Null until the first addDiff call, so a comparison with no included tables leaves it null,
	 * and the roll-up then sets MATCHED.
	 */
	private List<TableDifferential> diffList;
	/**
	 * UNDETECTED marks a status that has not been rolled up yet; the roll-up replaces it.
	 */
	private Status status = Status.UNDETECTED;
    
	public SayoDifferential(Sayo yin, Sayo yang){
		this.yin = yin;
		this.yang = yang;
	}

    public Sayo getYin() {
        return yin;
    }
    public void setYin(Sayo yin) {
        this.yin = yin;
    }
    public Sayo getYang() {
        return yang;
    }
    public void setYang(Sayo yang) {
        this.yang = yang;
    }

	public List<TableDifferential> getDiffList(){
		return diffList;
	}
	
	public void setDiffList(List<TableDifferential> diffList){
		this.diffList = diffList;
	}
    
	public Status getStatus(){
		return status;
	}
	
	public void setStatus(Status status){
		this.status = status;
	}
	
	public void addDiff(TableDifferential diff){
		if(diffList==null){
			diffList = new ArrayList<TableDifferential>();
		}
		diffList.add(diff);
	}
	
	public String toString(){
		return new ToStringBuilder(this)
		.append("status",status.name())
		.append(diffList)
		.toString();
	}
}
