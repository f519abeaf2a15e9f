package com.hp.HPPOSManager;

/**
 * One row of T_POS_LAYOUT: the layout type chosen for a sub-category at a point of sale.
 * idCategory holds the sub-category id and parent the id of its parent category.
 */
public class PosLayout {
    int idAppointmentActivity;
    /**
     * 0 while no type is chosen; 1 to 9 are the options of POSLayoutChecked.
     */
    int idPosType;
    int idCategory;
    int parent;

    public void setIdAppointmentActivity(int idAppointmentActivity) {
        this.idAppointmentActivity = idAppointmentActivity;
    }

    public void setIdPosType(int idPosType) {
        this.idPosType = idPosType;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }
}
