/*
 * Holds one update: the action text with its matching ActionType, a numeric row id, a table name
 * and the cells to apply. The string action is matched to DELETE, INSERT or UPDATE without regard
 * to case. The cell list stays null unless the four-argument constructor or setCells supplies it.
 */
package com.solroren.quotes.data.updates.types;

import com.solroren.quotes.data.updates.data.UpdatesExecuter.ActionType;

import java.util.List;

/**
 * Keeps the information about a single update record.
 *
 */
public class UpdateRecord {

    /** Cells of the record */
    private List<Cell> cells;

    private int id;

    private String table;

    private String action;

    /**
     * This stays null until setAction receives a recognized word or an ActionType.
     */
    private ActionType actionType;

    public UpdateRecord(String sAction, int iId, String sTable){
        setAction(sAction);
        setId(iId);
        setTable(sTable);

    }

    public UpdateRecord(String sAction, String sId, String sTable){
        setAction(sAction);
        // "42" becomes 42, and text that is not a decimal int throws NumberFormatException.
        setId(Integer.parseInt(sId));
        setTable(sTable);

    }
    public UpdateRecord(String sAction, int iId, String sTable, List<Cell> aCells) {
        this(sAction, iId, sTable);
        setCells(aCells);
    }
    
    /**
     * Sets only the enum, so the action text keeps its earlier value.
     */
    public void setAction(ActionType action){
        this.actionType = action;
    }
    
    public ActionType getActionType(){
        return this.actionType;
    }

    public void setAction(String action) {
        this.action = action;
        // A null action throws NullPointerException here. An unknown word such as "MERGE" is
        // stored as text but leaves actionType unchanged.
        if(action.equalsIgnoreCase("DELETE"))
            setAction(ActionType.DELETE);
        else if(action.equalsIgnoreCase("INSERT"))
            setAction(ActionType.INSERT);
        else if(action.equalsIgnoreCase("UPDATE"))
            setAction(ActionType.UPDATE);
    }
    

    public String getAction() {
        return action;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getCells.
     */
    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    public List<Cell> getCells() {
        return cells;
    }

}
