-- Schema of the per-country database (asset HPPOSManagerMobile_<CC>.db, DatabaseHelper, version 31).
-- Derived from the SQL in src/main/java: every table and column the code's SQL names, nothing more.
-- Types follow how the code reads each column (getInt -> INTEGER, getString -> TEXT,
-- getFloat -> REAL). The app binds every value as a string; INTEGER/REAL affinity turns
-- "3" into 3, which the code relies on (e.g. "ID_POS_LAYOUT_TYPE == 0", "QUANTITY <> 9999").
-- Catalogs the sync refreshes start empty; the catalogs nothing in the code writes ship here
-- with their rows (the section below).

------------------------------------------------------------------------------------------------
-- Sync bookkeeping
------------------------------------------------------------------------------------------------

-- MainActivity.updateSyncMenuTitle reads DATE_SYNC ('NO' = never synced);
-- MainActivity.saveLastSyncDate runs "UPDATE T_LAST_SYNC SET DATE_SYNC = ?" with no WHERE and
-- never inserts, so the table needs exactly one row from the start.
CREATE TABLE T_LAST_SYNC (
    DATE_SYNC TEXT
);
INSERT INTO T_LAST_SYNC (DATE_SYNC) VALUES ('NO');

------------------------------------------------------------------------------------------------
-- Catalogs refreshed by the sync (DELETE + INSERT)
------------------------------------------------------------------------------------------------

-- BrandStore
CREATE TABLE T_BRANDS (
    ID_BRAND   INTEGER,
    BRAND_NAME TEXT,
    [ORDER]    INTEGER
);

-- BrandSubregionRepository
CREATE TABLE T_BRANDS_BY_SUBREGION (
    ID_BRAND     INTEGER,
    ID_SUBREGION INTEGER
);

-- CommentStore
CREATE TABLE T_CHECK_COMMENTS_BY_SUBREGION (
    ID_LOV       INTEGER,
    TYPE         TEXT,
    LABEL_TEXT   TEXT,
    ID_SUBREGION INTEGER
);

-- CommentDao (ID_COMMENT is written with String.valueOf and read with getString)
CREATE TABLE T_VISUAL_EXECUTION_COMMENTS (
    ID_COMMENT TEXT,
    LABEL_TEXT TEXT
);

-- VisualCampaignRepository
CREATE TABLE T_VISUAL_EXECUTION_CAMPAIGNS (
    ID_CAMPAIGN INTEGER,
    NAME        TEXT,
    URL         TEXT,
    START_DATE  TEXT,
    END_DATE    TEXT
);

-- VisualMaterialRepository
CREATE TABLE T_VISUAL_EXECUTION_MATERIALS_OFFLINE (
    ID_MATERIAL_CAMPAIGN INTEGER,
    NAME_MATERIAL        TEXT,
    ID_CATEGORY          INTEGER
);

-- ProductSyncManager. Column ORDER matters: importProductsFromProductsDb runs
-- "INSERT INTO main.T_PRODUCTS SELECT SKU, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE ..."
-- with no column list. MODIFIED_DATE is 'yyyy-MM-dd HH:mm:ss' text (MAX() on it = last sync).
CREATE TABLE T_PRODUCTS (
    SKU            TEXT,
    MODEL          TEXT,
    MARKETING_NAME TEXT,
    ID_BRAND       INTEGER,
    MODIFIED_DATE  TEXT
);

-- SubRetailSync: filled row by row (ACTIVE = String.valueOf(boolean): 'true'/'false'; never
-- read back) or rebuilt from T_PRODUCT_BY_SUBRETAIL_<CC> joined with T_PRODUCTS.
CREATE TABLE T_PRODUCT_BY_SUBRETAIL (
    SKU            TEXT,
    ID_SUBRETAIL   INTEGER,
    ACTIVE         TEXT,
    MODEL          TEXT,
    MARKETING_NAME TEXT,
    ID_BRAND       INTEGER,
    MODIFIED_DATE  TEXT,
    ID_COUNTRY     INTEGER
);

-- Per-country source tables read by SubRetailSync.refreshProductsBySubRetail (the one matching
-- MainActivity.countryId). Nothing in the code fills them: left empty.
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_COL  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_PER  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_CHIL (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_ARG  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_HON  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_CR   (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_PAN  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_GUA  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_ELS  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_NIC  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_REPD (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_MEX  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_BRZ  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_ECU  (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);
CREATE TABLE T_PRODUCT_BY_SUBRETAIL_TRAI (SKU TEXT, ID_SUBRETAIL INTEGER, ACTIVE TEXT, MODIFIED_DATE TEXT, ID_COUNTRY INTEGER);

------------------------------------------------------------------------------------------------
-- Catalogs the code only reads (or deletes from): nothing in src/main/java inserts into them, so
-- they ship with their rows. Ids agree with the back end's data (stubs/server/*.txt): brands 1 HP,
-- 2 Lenovo, 3 Dell, 4 Otras; user roles 1, 2, 28, 29, 31, 32; training categories 3, 4, 5, 8;
-- product management's sub-category 21.
------------------------------------------------------------------------------------------------

-- Category tree ('L1'/'L2'); POSLayoutActivity / ShareOfShellActivity only DELETE from it.
CREATE TABLE T_CATEGORIES (
    ID_CATEGORY INTEGER,
    ID_LOV      INTEGER,
    LEVEL       TEXT,
    PARENT      INTEGER,
    [ORDER]     INTEGER,
    STATUS      INTEGER
);
-- L1 sections, L2 categories (the role's audit tiles and the training categories), and the L2s'
-- sub-categories (LEVEL 'L3'). ID_LOV = 100 + ID_CATEGORY.
INSERT INTO T_CATEGORIES VALUES (1, 101, 'L1', 0, 1, 1), (2, 102, 'L1', 0, 2, 1),
    (3, 103, 'L2', 2, 1, 1), (4, 104, 'L2', 2, 2, 1), (5, 105, 'L2', 1, 3, 1), (8, 108, 'L2', 2, 4, 1),
    (21, 121, 'L3', 3, 1, 1), (22, 122, 'L3', 3, 2, 1), (23, 123, 'L3', 4, 3, 1),
    (24, 124, 'L3', 5, 4, 1), (25, 125, 'L3', 5, 5, 1);

-- Labels per language (ID = T_CATEGORIES.ID_LOV or T_BRANDS.ID_BRAND).
CREATE TABLE T_LOV_BY_LANGUAGE (
    ID          INTEGER,
    LANGUAGE_ID INTEGER,
    LABEL_TEXT  TEXT
);
-- LANGUAGE_ID as the screens map the locale: 1 en, 2 es (and any other), 3 pt.
INSERT INTO T_LOV_BY_LANGUAGE VALUES
    (1, 1, 'HP'), (1, 2, 'HP'), (1, 3, 'HP'), (2, 1, 'Lenovo'), (2, 2, 'Lenovo'), (2, 3, 'Lenovo'),
    (3, 1, 'Dell'), (3, 2, 'Dell'), (3, 3, 'Dell'), (4, 1, 'Others'), (4, 2, 'Otras'), (4, 3, 'Outras'),
    (101, 1, 'Printing'), (101, 2, 'Impresión'), (101, 3, 'Impressão'),
    (102, 1, 'Computing'), (102, 2, 'Computación'), (102, 3, 'Computação'),
    (103, 1, 'Notebooks'), (103, 2, 'Portátiles'), (103, 3, 'Notebooks'),
    (104, 1, 'Desktops'), (104, 2, 'Computadores de escritorio'), (104, 3, 'Desktops'),
    (105, 1, 'Printers'), (105, 2, 'Impresoras'), (105, 3, 'Impressoras'),
    (108, 1, 'Accessories'), (108, 2, 'Accesorios'), (108, 3, 'Acessórios'),
    (121, 1, 'Consumer notebooks'), (121, 2, 'Portátiles de consumo'), (121, 3, 'Notebooks de consumo'),
    (122, 1, 'Commercial notebooks'), (122, 2, 'Portátiles comerciales'), (122, 3, 'Notebooks corporativos'),
    (123, 1, 'All-in-ones'), (123, 2, 'Todo en uno'), (123, 3, 'Tudo em um'),
    (124, 1, 'Ink printers'), (124, 2, 'Impresoras de tinta'), (124, 3, 'Impressoras de tinta'),
    (125, 1, 'Laser printers'), (125, 2, 'Impresoras láser'), (125, 3, 'Impressoras laser');

CREATE TABLE T_ROLE_CATEGORIES (
    ID_ROLE     INTEGER,
    ID_CATEGORY INTEGER
);
INSERT INTO T_ROLE_CATEGORIES VALUES (1, 3), (1, 4), (1, 5), (2, 3), (2, 4), (2, 5), (28, 3), (28, 4), (28, 5),
    (29, 3), (29, 4), (29, 5), (31, 3), (31, 4), (31, 5), (32, 3), (32, 4), (32, 5);

CREATE TABLE T_BRANDS_CATEGORIES (
    ID_BRAND    INTEGER,
    ID_CATEGORY INTEGER
);
INSERT INTO T_BRANDS_CATEGORIES VALUES (1, 3), (1, 4), (1, 5), (1, 8), (2, 3), (2, 4), (3, 3), (3, 4),
    (4, 3), (4, 4), (4, 5);

CREATE TABLE T_BRANDS_ROLE (
    ID_BRAND INTEGER,
    ID_ROLE  INTEGER
);
INSERT INTO T_BRANDS_ROLE VALUES (1, 1), (2, 1), (3, 1), (4, 1), (1, 2), (2, 2), (3, 2), (4, 2),
    (1, 28), (2, 28), (3, 28), (4, 28), (1, 29), (2, 29), (3, 29), (4, 29),
    (1, 31), (2, 31), (3, 31), (4, 31), (1, 32), (2, 32), (3, 32), (4, 32);

-- PRICE is read with getString.
CREATE TABLE T_PRICE_BY_SUB_RETAIL (
    SKU          TEXT,
    PRICE        TEXT,
    ID_SUBRETAIL INTEGER
);
INSERT INTO T_PRICE_BY_SUB_RETAIL VALUES ('3V4R1LA', '2899000', 1), ('5Q7L2LA', '3499000', 1),
    ('3V4R1LA', '2799000', 2), ('1TJ09A', '899000', 2), ('6R4A7LA', '3299.90', 3), ('1TJ09A', '1099.90', 3),
    ('HPCOL-B2', '1349.5', 10), ('HPCOL-B2', '999', 11), ('HPBR-N1', '2600', 20);

CREATE TABLE T_VISUAL_EXECUTION_INSTRUCTIONS (
    URL_INSTRUCTION TEXT
);
-- On the host of the visual-trade manuals (VisualInventoryMaterialRegisterActivity's manualUrl).
INSERT INTO T_VISUAL_EXECUTION_INSTRUCTIONS VALUES ('https://manuals.example/visual-trade/ManualDeEjecucionVisual.pdf');

CREATE TABLE T_VISUAL_EXECUTION_PARTNERS_OFFLINE (
    ID_PARTNER   INTEGER,
    NAME_PARTNER TEXT
);
-- The ids VisualTradeMaterialActivity's partner checkboxes write.
INSERT INTO T_VISUAL_EXECUTION_PARTNERS_OFFLINE VALUES (1, 'Intel'), (2, 'Microsoft'), (3, 'AMD'), (4, 'NVIDIA');

------------------------------------------------------------------------------------------------
-- Work tables: written by the screens, uploaded and cleared by the sync
------------------------------------------------------------------------------------------------

-- Today's visit activities (ActivitiesActivity). DATE_APPOINTMENT is 'yyyy-MM-dd', compared
-- with date('now').
CREATE TABLE T_ACTIVITIES (
    DATE_APPOINTMENT        TEXT,
    ID_APPOINTMENT          INTEGER,
    ID_APPOINTMENT_ACTIVITY INTEGER,
    STATUS                  TEXT,
    END_DATE                TEXT,
    START_DATE              TEXT,
    LABEL_TEXT              TEXT,
    ID_ACTIVITY             INTEGER
);

-- Exactly these five columns in this order: most writers run
-- "INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)" with
-- (ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE, COMPLETED_HOUR, POS_CODE).
CREATE TABLE T_ACTIVITIES_COMPLETED (
    ID_ACTIVITY    INTEGER,
    ID_APPOINTMENT INTEGER,
    COMPLETED_DATE TEXT,
    COMPLETED_HOUR TEXT,
    POS_CODE       TEXT
);

-- Inventory staging (INVENTORY_TYPE 1 BOD, 2 exhibition, 3 DOA; QUANTITY 8888/9999 markers).
CREATE TABLE T_INVENTORY_listInventoryActivity (
    ID_APPOINTMENT INTEGER,
    POS_CODE       TEXT,
    QUANTITY       INTEGER,
    SKU            TEXT,
    INVENTORY_TYPE INTEGER,
    MARKETING_NAME TEXT
);

-- Sales (SalesDao, SalesProducts, SalesDetailed). Nothing in the code inserts into these two
-- tables; they are only read, flagged (UPLOAD) and deleted.
CREATE TABLE T_SALES (
    ID_SALES                INTEGER,
    ID_APPOINTMENT_ACTIVITY INTEGER,
    QUANTITY                INTEGER,
    ID_BRAND                INTEGER,
    DATE                    TEXT,
    ONLINE                  TEXT,
    PHOTO                   TEXT,
    NOTE_NUMBER             INTEGER,
    SELLER_NAME             TEXT,
    UPLOAD                  INTEGER,
    DATE_TO_INSERT          TEXT
);

CREATE TABLE T_SALES_DETAIL (
    ID_SALES         INTEGER,
    ID_SALES_DETAIL  INTEGER,
    SKU              TEXT,
    QUANTITY         INTEGER,
    MARKETING_NAME   TEXT,
    ID_CATEGORY      INTEGER
);

-- Share of shelf (activity 4).
CREATE TABLE T_SOS (
    FACES                   INTEGER,
    ID_APPOINTMENT_ACTIVITY INTEGER,
    ID_SUBCATEGORY          INTEGER,
    ID_BRAND                INTEGER,
    STATUS                  TEXT,
    DATE_START              TEXT,
    DATE_END                TEXT,
    POS_CODE                TEXT
);

-- Competition (activity 6); QUANTITY is a float (read with getFloat).
CREATE TABLE T_COMPETITION (
    ID_APPOINTMENT_ACTIVITY INTEGER,
    ID_BRAND                INTEGER,
    ID_COMPETITION_REG_TYPE INTEGER,
    QUANTITY                REAL,
    DATE                    TEXT,
    POS_CODE                TEXT
);

-- Product coverage (activity 10).
CREATE TABLE T_PRODUCT_COVERAGE (
    ID_APPOINTMENT_ACTIVITY INTEGER,
    ID_BRAND                INTEGER,
    ID_CATEGORY             INTEGER,
    DATE                    TEXT,
    POS_CODE                TEXT
);

-- POS layout (activity 11).
CREATE TABLE T_POS_LAYOUT (
    ID_APPOINTMENT_ACTIVITY INTEGER,
    ID_POS_LAYOUT_TYPE      INTEGER,
    ID_CATEGORY             INTEGER,
    DATE                    TEXT,
    PARENT                  INTEGER,
    STATUS                  TEXT,
    POS_CODE                TEXT
);

-- Surveys (activity 7). QuestionActivity.checkAnswerColumns / checkImageQuestionColumns require
-- exactly these 7 / 5 columns (any other column is reported as an error).
CREATE TABLE T_SURVEY_ANSWERS (
    ID_SURVEY     INTEGER,
    ID_ANSWER     INTEGER,
    QUESTION_ID   INTEGER,
    DATE_ANSWERED TEXT,
    ANSWER        TEXT,
    POS_CODE      TEXT,
    ID_USER       INTEGER
);

CREATE TABLE T_SURVEY_IMAGE_QUESTION (
    ID_SURVEY   INTEGER,
    QUESTION_ID INTEGER,
    IMG_URL     TEXT,
    DATE_UPDATE TEXT,
    ID_USER     INTEGER
);

-- Help views log (HelpAdapter, HelpLogDao).
CREATE TABLE T_HELP_LOG (
    ID_USER INTEGER,
    ID_HELP INTEGER,
    DATE    TEXT
);

-- Visual inventory (activity 13). ID_VISUAL_INVENTORY is always written as 0: not a key.
CREATE TABLE T_VISUAL_INVENTORY_MATERIALS (
    ID_VISUAL_INVENTORY     INTEGER,
    ID_TYPE_MATERIAL        INTEGER,
    QUANTITY                INTEGER,
    ID_CATEGORY             INTEGER,
    ID_APPOINTMENT_ACTIVITY INTEGER,
    DATE_CREATED            TEXT,
    ID_BRAND                INTEGER
);

-- Visual execution (activity 8). VisualTradeMaterialActivity inserts without an id and then
-- reads it back with SELECT MAX(ID_MATERIAL_VISUALTRADE) to fill the child tables below.
CREATE TABLE T_VISUAL_EXECUTIONS (
    ID_MATERIAL_VISUALTRADE INTEGER PRIMARY KEY AUTOINCREMENT,
    ID_CAMPAIGN             INTEGER,
    ID_TYPE_CAMPAIGN        INTEGER,
    ID_BRAND                INTEGER,
    ID_PARTNER              INTEGER,
    ID_SEASON               INTEGER,
    ID_ACTIVITY_APPOINTMENT INTEGER,
    DATE_CREATED            TEXT,
    DATE_MODIFIED           TEXT,
    QUANTITY                INTEGER,
    COMMENTS                TEXT,
    DETAILS                 TEXT,
    STORE_IN_STORE_SIZE     TEXT,
    POINT_OF_SALE           TEXT,
    REQUIRES_CHANGE         INTEGER
);

CREATE TABLE T_VISUAL_EXECUTION_PHOTOS (
    ID_VISUAL_EXECUTION INTEGER,
    PATH                TEXT
);

CREATE TABLE T_VISUAL_EXECUTION_PARTNERS (
    ID_VISUAL_EXECUTION INTEGER,
    ID_PARTNER          INTEGER
);

CREATE TABLE T_VISUAL_EXECUTION_PRODUCTS (
    ID_VISUAL_EXECUTION INTEGER,
    SKU                 TEXT
);

-- ID_SUBCATEGORY is a String on the Java side (written and read as text).
CREATE TABLE T_VISUAL_EXECUTION_SUBCATEGORIES (
    ID_VISUAL_EXECUTION INTEGER,
    ID_SUBCATEGORY      TEXT
);

CREATE TABLE T_VISUAL_EXECUTION_MATERIALS (
    ID_VISUAL_EXECUTION INTEGER,
    ID_TYPE_MATERIAL    INTEGER,
    QUANTITY            INTEGER
);
