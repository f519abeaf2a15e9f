package com.hp.HPPOSManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog rows that DataSyncManager fetched from the server and hands to the helper that writes
 * them: brands to BrandStore.saveBrands, check-in comments to CommentStore.saveComments and
 * products to ProductSyncManager.saveProducts. The lists start empty, so a save before any fetch
 * writes nothing.
 */
public class ProductCatalog {

    public static List<Brand> brands = new ArrayList<Brand>();
    public static List<Comment> comments = new ArrayList<Comment>();
    public static List<ProductRecord> records = new ArrayList<ProductRecord>();

}
