-- Schema of the products database (asset HPPOSManagerMobile_Products.db, ProductsDatabaseHelper,
-- version 13). The only SQL that touches it is ProductSyncManager.importProductsFromProductsDb:
--   ATTACH DATABASE '<databases dir>/HPPOSManagerMobile_Products.db' AS DBProd;
--   INSERT INTO main.T_PRODUCTS SELECT SKU, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE
--     FROM DBProd.T_PRODUCTS;
-- Same columns and order as T_PRODUCTS in country.sql. No rows: products come from the server
-- (getDiffProducts) through the sync.
CREATE TABLE T_PRODUCTS (
    SKU            TEXT,
    MODEL          TEXT,
    MARKETING_NAME TEXT,
    ID_BRAND       INTEGER,
    MODIFIED_DATE  TEXT
);
