/*
 * Holds the result of comparing two tables, yin and yang: the row differences found between them
 * and an overall status that starts as UNDETECTED until a caller sets it. Differences are stored
 * either all at once through setDiffList or one at a time through addRowDifferential, which
 * creates the list on first use.
 */
package com.ixlelia.perfume.core.compare;

import com.ixlelia.perfume.core.model.Table;

import java.util.ArrayList;
import java.util.List;

public class TableDifferential implements Differential {

    private Table yin;
    private Table yang;

    private List<RowDifferential> diffList;
    private Status status = Status.UNDETECTED;

    public TableDifferential(Table yin, Table yang) {
        super();
        this.yin = yin;
        this.yang = yang;
    }

    /**
     * Before any difference is added, this returns a new empty list that is not stored, so adding
     * to it records nothing; use addRowDifferential instead.
     */
    public List<RowDifferential> getDiffList() {
        if(diffList == null) {
            return new ArrayList<RowDifferential>();
        }
        return diffList;
    }

    public void setDiffList(List<RowDifferential> diffList) {
        this.diffList = diffList;
    }

    public void addRowDifferential(RowDifferential diff) {
        if(this.diffList == null) {
            this.diffList = new ArrayList<RowDifferential>();
        }
        this.diffList.add(diff);
    }

    public Table getYin() {
        return yin;
    }

    public void setYin(Table yin) {
        this.yin = yin;
    }

    public Table getYang() {
        return yang;
    }

    public void setYang(Table yang) {
        this.yang = yang;
    }

    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
}
