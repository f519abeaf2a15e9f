/*
 * Holds one T_VISUAL_EXECUTION_MATERIALS row as VisualExecutionDao.loadMaterials fills it: the
 * owning execution's id, the material type and its quantity.
 */
package com.hp.HPPOSManager;

public class VisualExecutionMaterial {
    int visualExecutionId;
    int typeMaterialId;
    int quantity;

    public void setVisualExecutionId(int visualExecutionId) {
        this.visualExecutionId = visualExecutionId;
    }

    public void setTypeMaterialId(int typeMaterialId) {
        this.typeMaterialId = typeMaterialId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getVisualExecutionId() {
        return visualExecutionId;
    }

    public int getTypeMaterialId() {
        return typeMaterialId;
    }

    public int getQuantity() {
        return quantity;
    }
}
