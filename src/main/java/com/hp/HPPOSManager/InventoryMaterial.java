/*
 * Holds one material of the visual inventory: an id and a name, notebook, printer and supplies
 * quantities, an extra quantity, an edit status and a category id. The alias accessors read and
 * write the same id, name and quantity fields rather than fields of their own.
 * InventoryMaterialAdapter shows a quantity of -1 as an empty field and sets the status to
 * "Edited" the first time a quantity is typed.
 */
package com.hp.HPPOSManager;

public class InventoryMaterial {

    int id;
    String name;
    /**
     * The quantities start at 0 until set. An edited field that is left empty stores 0, not -1.
     */
    int notebookQuantity;
    int printerQuantity;
    /**
     * The extra quantity only has a setter, and the quantity aliases below do not include it.
     */
    int extraQuantity;
    int suppliesQuantity;
    /**
     * Null until a value is stored. The adapter shows the saved quantities only when the status is
     * non-null.
     */
    String status;
    int idCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNotebookQuantity(int notebookQuantity) {
        this.notebookQuantity = notebookQuantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNotebookQuantity() {
        return notebookQuantity;
    }

    public void setPrinterQuantity(int printerQuantity) {
        this.printerQuantity = printerQuantity;
    }

    public int getPrinterQuantity() {
        return printerQuantity;
    }

    public void setSuppliesQuantity(int suppliesQuantity) {
        this.suppliesQuantity = suppliesQuantity;
    }

    public int getSuppliesQuantity() {
        return suppliesQuantity;
    }

    public void setExtraQuantity(int extraQuantity) {
        this.extraQuantity = extraQuantity;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The material campaign id is the id, and the material name is the name.
     */
    public int getIdMaterialCampaign() {
        return id;
    }

    /**
     * This writes the same id field as setId, so whichever of the two runs last decides the id.
     */
    public void setIdMaterialCampaign(int idMaterialCampaign) {
        this.id = idMaterialCampaign;
    }

    /**
     * This shares the name field with setName, so the last of the two calls wins.
     */
    public void setNameMaterial(String nameMaterial) {
        this.name = nameMaterial;
    }

    /**
     * The first, second and third quantities are the notebook, printer and supplies quantities.
     */
    public int getQuantity() {
        return notebookQuantity;
    }

    public int getQuantity2() {
        return printerQuantity;
    }

    public int getQuantity3() {
        return suppliesQuantity;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }
}
