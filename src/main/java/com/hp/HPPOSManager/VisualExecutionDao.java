/*
 * Reads locally saved visual executions and their child rows (photos, partners, products,
 * subcategories, materials) from SQLite, and updates or clears them. Each loader runs one query,
 * copies columns by position into a new object per row, closes the cursor in finally and returns
 * the list; an error is printed and the rows read before it are still returned. The child loaders
 * inner-join their table to T_VISUAL_EXECUTIONS on ID_VISUAL_EXECUTION = ID_MATERIAL_VISUALTRADE
 * and keep only executions with an ID_ACTIVITY_APPOINTMENT, so a child row appears only if its
 * execution also passes loadExecutions' filter.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VisualExecutionDao {
    DatabaseHelper session;
    SQLiteDatabase database;

    public VisualExecutionDao(DatabaseHelper session, SQLiteDatabase database) {
        this.session = session;
        this.database = database;
    }

    public List<VisualExecution> loadExecutions() {
        List<VisualExecution> executions = new ArrayList<VisualExecution>();
        Cursor c = null;
        try {
            // Fifteen columns are read by index 0 to 14; adding or reordering a selected column
            // means shifting every getter below.
            c = this.database.rawQuery("SELECT ID_MATERIAL_VISUALTRADE, ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_PARTNER, ID_SEASON, ID_ACTIVITY_APPOINTMENT, DATE_CREATED, DATE_MODIFIED, QUANTITY, COMMENTS, DETAILS, STORE_IN_STORE_SIZE, POINT_OF_SALE, REQUIRES_CHANGE FROM T_VISUAL_EXECUTIONS WHERE ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                VisualExecution execution = new VisualExecution();
                execution.setIdMaterialVisualTrade(c.getInt(0));
                execution.setIdCampaign(c.getInt(1));
                execution.setIdTypeCampaign(c.getInt(2));
                execution.setIdBrand(c.getInt(3));
                execution.setIdPartner(c.getInt(4));
                execution.setIdSeason(c.getInt(5));
                // Not null here because of the WHERE clause.
                execution.setIdActivityAppointment(c.getInt(6));
                execution.setDateCreated(c.getString(7));
                execution.setDateModified(c.getString(8));
                execution.setQuantity(c.getInt(9));
                execution.setComments(c.getString(10));
                execution.setDetails(c.getString(11));
                execution.setStoreInStoreSize(c.getString(12));
                execution.setPointOfSale(c.getString(13));
                // Stored as an integer; any value above 0 becomes true, and 0 or a negative number
                // becomes false.
                execution.setRequiresChange(c.getInt(14) > 0);
                executions.add(execution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return executions;
    }

    public List<LabelItem> loadPhotos() {
        List<LabelItem> photos = new ArrayList<LabelItem>();
        Cursor c = null;
        try {
            // Photos of executions without an appointment are dropped by the WHERE, even though
            // their photo rows exist.
            c = this.database.rawQuery("SELECT VD.ID_VISUAL_EXECUTION, VD.PATH FROM T_VISUAL_EXECUTION_PHOTOS AS VD INNER JOIN T_VISUAL_EXECUTIONS MV ON VD.ID_VISUAL_EXECUTION =  MV. ID_MATERIAL_VISUALTRADE WHERE MV.ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                // The execution id goes into the item id.
                LabelItem photo = new LabelItem();
                photo.setId(c.getInt(0));
                photo.setPath(c.getString(1));
                photos.add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return photos;
    }

    public List<Partner> loadPartners() {
        List<Partner> partners = new ArrayList<Partner>();
        Cursor c = null;
        try {
            c = this.database.rawQuery("SELECT P.ID_VISUAL_EXECUTION, P.ID_PARTNER FROM T_VISUAL_EXECUTION_PARTNERS AS P INNER JOIN T_VISUAL_EXECUTIONS MV ON P.ID_VISUAL_EXECUTION =  MV. ID_MATERIAL_VISUALTRADE WHERE MV.ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                Partner partner = new Partner();
                // The execution id is read as a string here, while the other loaders read it as an
                // int.
                partner.setVisualExecutionId(c.getString(0));
                partner.setPartnerId(c.getInt(1));
                partners.add(partner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return partners;
    }

    public List<VisualExecutionProduct> loadProducts() {
        List<VisualExecutionProduct> products = new ArrayList<VisualExecutionProduct>();
        Cursor c = null;
        try {
            // One entry per linked SKU row, so an execution with several SKUs yields several
            // entries sharing the same id.
            c = this.database.rawQuery("SELECT P.ID_VISUAL_EXECUTION, P.SKU FROM T_VISUAL_EXECUTION_PRODUCTS AS P INNER JOIN T_VISUAL_EXECUTIONS MV ON P.ID_VISUAL_EXECUTION =  MV. ID_MATERIAL_VISUALTRADE WHERE MV.ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                VisualExecutionProduct product = new VisualExecutionProduct();
                product.setIdVisualExecution(c.getInt(0));
                product.setSku(c.getString(1));
                products.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return products;
    }

    public List<VisualExecutionSubcategory> loadSubcategories() {
        List<VisualExecutionSubcategory> subcategories = new ArrayList<VisualExecutionSubcategory>();
        Cursor c = null;
        try {
            c = this.database.rawQuery("SELECT S.ID_VISUAL_EXECUTION, S.ID_SUBCATEGORY FROM T_VISUAL_EXECUTION_SUBCATEGORIES AS S INNER JOIN T_VISUAL_EXECUTIONS MV ON S.ID_VISUAL_EXECUTION =  MV. ID_MATERIAL_VISUALTRADE WHERE MV.ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                VisualExecutionSubcategory subcategory = new VisualExecutionSubcategory();
                subcategory.setVisualExecutionId(c.getInt(0));
                // The subcategory id is kept as a string, unlike the execution id.
                subcategory.setSubcategoryId(c.getString(1));
                subcategories.add(subcategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return subcategories;
    }

    public List<VisualExecutionMaterial> loadMaterials() {
        List<VisualExecutionMaterial> materials = new ArrayList<VisualExecutionMaterial>();
        Cursor c = null;
        try {
            // QUANTITY here is the material row's own count, separate from the execution's
            // QUANTITY column.
            c = this.database.rawQuery("SELECT M.ID_VISUAL_EXECUTION, M.ID_TYPE_MATERIAL, M.QUANTITY FROM T_VISUAL_EXECUTION_MATERIALS AS M INNER JOIN T_VISUAL_EXECUTIONS MV ON M.ID_VISUAL_EXECUTION =  MV. ID_MATERIAL_VISUALTRADE WHERE MV.ID_ACTIVITY_APPOINTMENT IS NOT NULL", null);
            while (c.moveToNext()) {
                VisualExecutionMaterial material = new VisualExecutionMaterial();
                material.setVisualExecutionId(c.getInt(0));
                material.setTypeMaterialId(c.getInt(1));
                material.setQuantity(c.getInt(2));
                materials.add(material);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return materials;
    }

    /**
     * Replaces a photo's local file path with the address the image was uploaded to, so a later
     * sync does not upload it again. A failure is only printed.
     */
    public void updatePhotoPath(int visualExecutionId, String path, String url) {
        try {
            this.database.execSQL("UPDATE T_VISUAL_EXECUTION_PHOTOS SET PATH = ? WHERE ID_VISUAL_EXECUTION = ? AND PATH = ?",
                    new Object[]{url, String.valueOf(visualExecutionId), path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one photo row, for a photo whose file no longer exists. A failure is only printed.
     */
    public void deletePhoto(int visualExecutionId, String path) {
        try {
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_PHOTOS WHERE ID_VISUAL_EXECUTION = ? AND PATH = ?",
                    new Object[]{String.valueOf(visualExecutionId), path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the execution table and its five child tables in turn. An exception stops at the
     * failing statement, so the tables after it keep their rows, since no transaction wraps these
     * statements.
     */
    public void clearAll() {
        try {
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTIONS");
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_PRODUCTS");
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_SUBCATEGORIES");
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_PHOTOS");
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_PARTNERS");
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_MATERIALS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
