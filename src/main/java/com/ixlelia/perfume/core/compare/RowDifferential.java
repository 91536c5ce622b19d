/*
 * Holds the result of comparing one row: the yin and yang rows, the column metadata, a status that
 * starts as UNDETECTED, the names of the differing columns and each row's index in its source. For
 * an ADDED row yin is null, and for a DELETED row yang is null. Comparator fills it in, and its
 * status feeds the table-level roll-up.
 */
package com.ixlelia.perfume.core.compare;

import com.ixlelia.perfume.core.model.ColumnMetaData;
import com.ixlelia.perfume.core.model.RowMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RowDifferential implements Differential{
    
    private RowMap yin;
    private RowMap yang;
    private List<ColumnMetaData> metaData;
	private Status status = Status.UNDETECTED;
	/**
	 * Stays null until the first differing column is added, so readers must check for null as well
	 * as for an empty list.
	 */
	private List<String> diffList = null;
    /**
     * Defaults to 0, and only the index of the side that exists is set, so a 0 on the absent side
     * carries no meaning.
     */
    private int yinIndex;
    private int yangIndex;

    
	public RowDifferential(RowMap yin, RowMap yang,List<ColumnMetaData> metaData){
		this.yin = yin;
		this.yang = yang;
        this.metaData = metaData;
	}

    /**
     * Used for paired rows, which carry no metadata.
     */
    public RowDifferential(RowMap yin, RowMap yang){
        this(yin,yang,null);
    }

    public List<ColumnMetaData> getMetaData() {
        return metaData;
    }
    public void setMetaData(List<ColumnMetaData> metaData) {
        this.metaData = metaData;
    }
    
    public RowMap getYin() {
        return yin;
    }
    public void setYin(RowMap yin) {
        this.yin = yin;
    }
    public RowMap getYang() {
        return yang;
    }
    public void setYang(RowMap yang) {
        this.yang = yang;
    }


	public Status getStatus(){
		return status;
	}
	
	public void setStatus(Status status){
		this.status = status;
	}

	public List<String> getDiffList(){
		return diffList;
	}


	public void setDiffList(List<String> diffList){
		this.diffList = diffList;
	}


	public void addDiffList(String diff){
		if(diffList==null){
			diffList = new ArrayList<String>();
		}
		diffList.add(diff);
	}

	public int getYinIndex() {
        return yinIndex;
    }


    public void setYinIndex(int yinIndex) {
        this.yinIndex = yinIndex;
    }


    public int getYangIndex() {
        return yangIndex;
    }


    public void setYangIndex(int yangIndex) {
        this.yangIndex = yangIndex;
    }


    public String toString(){
		return new ToStringBuilder(this)
		.append("status",status.name())
		.append("yinIndex",yinIndex)
		.append("yangIndex",yangIndex)
		.append("diffList",diffList)
		.toString();
	}
}
