package com.hp.HPPOSManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlSerializer;

/**
 * Engine of MainActivity's upload chain. Each step of the chain makes a new instance, so what the
 * steps share is static: the catalog lists below, which the helpers' save methods read, and the
 * parts of the upload document.
 *
 * The sync methods refresh the catalogs through the helpers (fetch, keep the answer in a static
 * list, clear the table, save the list) and collect the pending rows of their tables through the
 * DAOs. The helpers' fetches return an empty list both when the call fails and when nothing came
 * back, so an empty answer leaves the table as it is and sets noData. hasPendingData,
 * uploadVisualExecutionImages and buildUploadXml then make the document for InsertOffline, and
 * closeAll clears the rows that went into it once the server has taken it.
 *
 * The sync methods wait for the helpers' AsyncTasks, so they must run on a background thread;
 * hasPendingData and closeAll only use the database.
 */
public class DataSyncManager {

    /**
     * Products of the user's sub-retails from getDiffProductsBySubretail, written by
     * SubRetailSync.saveProducts.
     */
    public static List<ListEntry> subretailRecords = new ArrayList<ListEntry>();
    /**
     * The user's sub-retails from getUserSubretailSync. SubRetailSync.refreshProductsBySubRetail
     * keeps T_PRODUCT_BY_SUBRETAIL to their ids.
     */
    public static List<CategoryItem> subretailLastDates = new ArrayList<CategoryItem>();
    /**
     * Visual execution campaigns from getVisualExecutions, written by
     * VisualCampaignRepository.saveCampaigns.
     */
    public static List<VisualCampaign> visualCampaigns = new ArrayList<VisualCampaign>();
    /**
     * Visual materials from getMaterialByCampaign, written by VisualMaterialRepository.saveMaterials.
     */
    public static List<TradeItem> visualMaterials = new ArrayList<TradeItem>();
    /**
     * Brand and subregion pairs from getBrendsbySubregion, written by
     * BrandSubregionRepository.saveBrandsBySubregion.
     */
    public static List<BrandSubregion> brandsBySubregion = new ArrayList<BrandSubregion>();
    /**
     * Visual-trade comments from getVisualTradeComments, written by CommentDao.saveComments.
     */
    public static List<LabelPair> visualTradeComments = new ArrayList<LabelPair>();

    // Parts of the upload document, one per table. null means not collected since the last
    // closeAll; buildUploadXml leaves such a table out and closeAll does not clear it.
    private static List<ProductDetail> sales;
    private static List<TimeSlot> salesDetails;
    private static List<SurveyAnswer> surveyAnswers;
    private static List<ScheduleEntry> surveyImages;
    private static List<ScoreEntry> competitions;
    private static List<SosRecord> shareOfShelf;
    private static List<ProductCoverage> coverages;
    private static List<InventoryMaterialRecord> inventoryMaterials;
    private static List<String[]> posLayouts;
    private static List<HelpLog> helpLogs;
    private static List<VisualExecution> visualExecutions;
    private static List<LabelItem> visualExecutionPhotos;
    private static List<Partner> visualExecutionPartners;
    private static List<VisualExecutionProduct> visualExecutionProducts;
    private static List<VisualExecutionSubcategory> visualExecutionSubcategories;
    private static List<VisualExecutionMaterial> visualExecutionMaterials;

    /**
     * Columns of a POS layout row, in the order collectPosLayouts selects them.
     */
    private static final String[] POS_LAYOUT_COLUMNS = {"ID_APPOINTMENT_ACTIVITY", "ID_POS_LAYOUT_TYPE",
            "ID_CATEGORY", "DATE", "PARENT", "STATUS", "POS_CODE"};

    Context context;
    /**
     * Set by a sync method when the server answered a catalog with nothing.
     */
    public boolean noData;
    /**
     * Set by syncSurveys and syncSubretails when a call to the server failed.
     */
    public boolean hasError;
    /**
     * Set by uploadVisualExecutionImages when a photo's file was gone; MainActivity then logs it
     * instead of sending the document.
     */
    public String errorMessage;

    public DataSyncManager(Context context) {
        this.context = context;
    }

    /**
     * Collects the survey answers for the upload document. Nothing is asked of the server.
     */
    public void syncSurveyAnswers() {
        collectSurveyAnswers();
    }

    /**
     * Refreshes the catalogs of the sales screens, T_BRANDS and T_BRANDS_BY_SUBREGION (the
     * subregions of userId), and collects the pending sales with their details.
     */
    public void syncSales(int userId) {
        refreshBrands();
        refreshBrandsBySubregion(userId);
        collectSales();
    }

    /**
     * Refreshes the catalogs of the visit: the check-in comments of the user's subregions and the
     * visual materials in languageId (IdCampaign 0, the list the visual inventory registers
     * against). Collects the activities recorded offline during visits: competition, share of
     * shelf, product coverage and visual inventory.
     */
    public void syncAppointments(int userId, int languageId) {
        refreshCheckComments(userId);
        refreshMaterials(languageId);
        collectAppointmentActivities();
    }

    /**
     * Refreshes the visual execution campaigns of countryId and collects the visual executions
     * with their photos, partners, products, subcategories and materials.
     */
    public void syncVisualTrades(int countryId) {
        refreshCampaigns(countryId);
        collectVisualExecutions();
    }

    /**
     * Refreshes the visual-trade comments in languageId and collects the help topics viewed.
     */
    public void syncHelpLogs(int languageId) {
        refreshVisualTradeComments(languageId);
        collectHelpLogs();
    }

    /**
     * Collects the completed POS layouts. Their rows carry no user; the document's ID_USER covers
     * them, so userId is not used.
     */
    public void syncPosLayouts(int userId) {
        collectPosLayouts();
    }

    /**
     * Uploads the survey photos still held as local files, stores each returned address in
     * IMG_URL, then collects the survey images. A failed upload sets hasError and stops, leaving
     * the rest for the next sync; a photo whose file is gone is dropped, since it can no longer be
     * sent.
     */
    public void syncSurveys() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SurveyImageDao surveyImageDao = new SurveyImageDao(dbHelper, dbHelper.getWritableDatabase());
        try {
            for (ScheduleEntry image : surveyImageDao.loadSurveyImages()) {
                String path = image.getImageUrl();
                if (path == null || path.startsWith("http")) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    System.out.println("Survey photo not found: " + path);
                    surveyImageDao.deleteSurveyImage(image.getSurveyId(), image.getQuestionId(), path);
                    continue;
                }
                String url = uploadImage(readFile(file), "Survey", image.getSurveyId());
                if (url.isEmpty()) {
                    hasError = true;
                    break;
                }
                surveyImageDao.updateImageUrl(image.getSurveyId(), image.getQuestionId(), path, url);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            hasError = true;
        }
        if (!hasError) {
            surveyImages = surveyImageDao.loadSurveyImages();
        }
        dbHelper.close();
    }

    /**
     * Refreshes T_PRODUCTS with the products changed since the newest local MODIFIED_DATE, then
     * the products of the user's sub-retails: T_PRODUCT_BY_SUBRETAIL is rebuilt when one of them
     * has no products yet, and the changes since each sub-retail's newest product are applied.
     * T_PRODUCTS goes first because the rebuild joins it. A failed call sets hasError.
     */
    public void syncSubretails(int userId) {
        DatabaseHelper productsHelper = new DatabaseHelper(context);
        ProductSyncManager productSync = new ProductSyncManager(productsHelper, productsHelper.getWritableDatabase(), new ArrayList<ProductRecord>());
        // An empty table gives a null date, which fetchDiffProducts turns into its first-sync date.
        List<ModifiedDateRecord> lastDates = productSync.getLastModifiedDates();
        ProductCatalog.records = productSync.fetchDiffProducts(lastDates.isEmpty() ? null : lastDates.get(0).getValue());
        if (productSync.synced) {
            productSync.saveProducts();
        } else {
            hasError = true;
        }
        productsHelper.close();
        if (hasError) {
            return;
        }

        DatabaseHelper subRetailHelper = new DatabaseHelper(context);
        SubRetailSync subRetailSync = new SubRetailSync(subRetailHelper, subRetailHelper.getWritableDatabase(), new ArrayList<ListEntry>());
        subretailLastDates = subRetailSync.fetchUserSubRetails(userId);
        if (!subRetailSync.checkSubRetailsExist(subretailLastDates)) {
            subRetailSync.refreshProductsBySubRetail();
        }
        try {
            subretailRecords = subRetailSync.fetchDiffProducts(userId, buildSubRetailXml(subretailLastDates, subRetailSync.getSubRetailsFromDb()));
            if (subRetailSync.hasProducts) {
                subRetailSync.saveProducts();
            } else {
                hasError = true;
            }
        } catch (IOException e) {
            System.out.println(e.toString());
            hasError = true;
        }
        subRetailHelper.close();
    }

    /**
     * True when the upload document has rows. Every part is collected again here, except the
     * survey images, whose photos only syncSurveys uploads: the forced-update path reaches the
     * upload without the sync methods, and parts left from an earlier run that did not end in
     * closeAll may be out of date, while closeAll clears whole tables.
     */
    public boolean hasPendingData() {
        collectSurveyAnswers();
        collectSales();
        collectAppointmentActivities();
        collectVisualExecutions();
        collectHelpLogs();
        collectPosLayouts();
        return hasRows(sales) || hasRows(surveyAnswers) || hasRows(surveyImages) || hasRows(competitions)
                || hasRows(shareOfShelf) || hasRows(coverages) || hasRows(inventoryMaterials)
                || hasRows(posLayouts) || hasRows(helpLogs) || hasRows(visualExecutions);
    }

    /**
     * Uploads the collected visual execution photos still held as local files and stores each
     * returned address in PATH, so the files can be deleted afterwards. Returns false when a call
     * fails or answers without an address; the photos not yet uploaded then wait for the next
     * sync. A photo whose file is gone is dropped and named in errorMessage.
     */
    public boolean uploadVisualExecutionImages() {
        if (visualExecutions == null) {
            collectVisualExecutions();
        }
        boolean uploaded = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        VisualExecutionDao visualExecutionDao = new VisualExecutionDao(dbHelper, dbHelper.getWritableDatabase());
        try {
            Iterator<LabelItem> photos = visualExecutionPhotos.iterator();
            while (photos.hasNext()) {
                LabelItem photo = photos.next();
                String path = photo.getPath();
                if (path == null || path.startsWith("http")) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    errorMessage = (errorMessage == null ? "Visual execution photo not found: " : errorMessage + ", ") + path;
                    visualExecutionDao.deletePhoto(photo.getId(), path);
                    photos.remove();
                    continue;
                }
                // The photo is filed under the appointment activity of its execution.
                int appointmentActivityId = 0;
                for (VisualExecution execution : visualExecutions) {
                    if (execution.getIdMaterialVisualTrade() == photo.getId()) {
                        appointmentActivityId = execution.getIdActivityAppointment();
                    }
                }
                String url = uploadImage(readFile(file), "VisualExecution", appointmentActivityId);
                if (url.isEmpty()) {
                    uploaded = false;
                    break;
                }
                visualExecutionDao.updatePhotoPath(photo.getId(), path, url);
                photo.setPath(url);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            uploaded = false;
        }
        dbHelper.close();
        return uploaded;
    }

    /**
     * The document for InsertOffline: an OFFLINE element with the user's ID_USER, holding one
     * element per collected table, named after it, with one ROW per row and one attribute per
     * column (a NULL column has no attribute). Returns an empty string if writing fails.
     */
    public String buildUploadXml() {
        String xml = "";
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-16", true);
            serializer.startTag("", "OFFLINE");
            attribute(serializer, "ID_USER", String.valueOf(context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0)));

            if (sales != null) {
                serializer.startTag("", "T_SALES");
                for (ProductDetail sale : sales) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_SALES", String.valueOf(sale.getSaleId()));
                    attribute(serializer, "ID_APPOINTMENT_ACTIVITY", String.valueOf(sale.getAppointmentActivityId()));
                    attribute(serializer, "QUANTITY", String.valueOf(sale.quantity));
                    attribute(serializer, "ID_BRAND", String.valueOf(sale.getBrandId()));
                    attribute(serializer, "DATE", sale.getDate());
                    attribute(serializer, "ONLINE", sale.getOnline());
                    attribute(serializer, "PHOTO", sale.getPhoto());
                    attribute(serializer, "NOTE_NUMBER", String.valueOf(sale.getNoteNumber()));
                    attribute(serializer, "SELLER_NAME", sale.getSellerName());
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_SALES");

                serializer.startTag("", "T_SALES_DETAIL");
                for (TimeSlot detail : salesDetails) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_SALES", String.valueOf(detail.getSaleId()));
                    attribute(serializer, "ID_SALES_DETAIL", String.valueOf(detail.getDetailId()));
                    attribute(serializer, "SKU", detail.getSku());
                    attribute(serializer, "QUANTITY", String.valueOf(detail.getQuantity()));
                    attribute(serializer, "MARKETING_NAME", detail.getMarketingName());
                    attribute(serializer, "ID_CATEGORY", String.valueOf(detail.getCategoryId()));
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_SALES_DETAIL");
            }

            if (surveyAnswers != null) {
                serializer.startTag("", "T_SURVEY_ANSWERS");
                for (SurveyAnswer answer : surveyAnswers) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_SURVEY", String.valueOf(answer.getSurveyId()));
                    attribute(serializer, "ID_ANSWER", String.valueOf(answer.getAnswerId()));
                    attribute(serializer, "QUESTION_ID", String.valueOf(answer.getQuestionId()));
                    attribute(serializer, "DATE_ANSWERED", answer.getDateAnswered());
                    attribute(serializer, "ANSWER", answer.getAnswer());
                    attribute(serializer, "POS_CODE", answer.getPosCode());
                    attribute(serializer, "ID_USER", String.valueOf(answer.getUserId()));
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_SURVEY_ANSWERS");
            }

            if (surveyImages != null) {
                serializer.startTag("", "T_SURVEY_IMAGE_QUESTION");
                for (ScheduleEntry image : surveyImages) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_SURVEY", String.valueOf(image.getSurveyId()));
                    attribute(serializer, "QUESTION_ID", String.valueOf(image.getQuestionId()));
                    attribute(serializer, "IMG_URL", image.getImageUrl());
                    attribute(serializer, "DATE_UPDATE", image.getDateUpdated());
                    attribute(serializer, "ID_USER", String.valueOf(image.getUserId()));
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_SURVEY_IMAGE_QUESTION");
            }

            if (competitions != null) {
                serializer.startTag("", "T_COMPETITION");
                for (ScoreEntry competition : competitions) {
                    // Mapped as in SurveyImageRepository.getCompetitions.
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_APPOINTMENT_ACTIVITY", String.valueOf(competition.getAppointmentActivityId()));
                    attribute(serializer, "ID_BRAND", String.valueOf(competition.brandId));
                    attribute(serializer, "ID_COMPETITION_REG_TYPE", String.valueOf(competition.getRegistrationTypeId()));
                    attribute(serializer, "QUANTITY", String.valueOf(competition.getQuantity()));
                    attribute(serializer, "DATE", competition.getDate());
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_COMPETITION");

                serializer.startTag("", "T_SOS");
                for (SosRecord sos : shareOfShelf) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "FACES", String.valueOf(sos.getFaces()));
                    attribute(serializer, "ID_APPOINTMENT_ACTIVITY", String.valueOf(sos.getAppointmentActivityId()));
                    attribute(serializer, "ID_SUBCATEGORY", String.valueOf(sos.getSubcategoryId()));
                    attribute(serializer, "ID_BRAND", String.valueOf(sos.getBrandId()));
                    attribute(serializer, "STATUS", sos.getStatus());
                    attribute(serializer, "DATE_START", sos.getDateStart());
                    attribute(serializer, "DATE_END", sos.getDateEnd());
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_SOS");

                serializer.startTag("", "T_PRODUCT_COVERAGE");
                for (ProductCoverage coverage : coverages) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_APPOINTMENT_ACTIVITY", String.valueOf(coverage.getAppointmentActivityId()));
                    attribute(serializer, "ID_BRAND", String.valueOf(coverage.brandId));
                    attribute(serializer, "ID_CATEGORY", String.valueOf(coverage.getCategoryId()));
                    attribute(serializer, "DATE", coverage.getDate());
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_PRODUCT_COVERAGE");

                serializer.startTag("", "T_VISUAL_INVENTORY_MATERIALS");
                for (InventoryMaterialRecord material : inventoryMaterials) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_VISUAL_INVENTORY", String.valueOf(material.getId()));
                    attribute(serializer, "ID_TYPE_MATERIAL", String.valueOf(material.getTypeMaterialId()));
                    attribute(serializer, "QUANTITY", String.valueOf(material.getQuantity()));
                    attribute(serializer, "ID_CATEGORY", String.valueOf(material.getCategoryId()));
                    attribute(serializer, "ID_APPOINTMENT_ACTIVITY", String.valueOf(material.getAppointmentActivityId()));
                    attribute(serializer, "DATE_CREATED", material.getDateCreated());
                    attribute(serializer, "ID_BRAND", String.valueOf(material.getBrandId()));
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_VISUAL_INVENTORY_MATERIALS");
            }

            if (posLayouts != null) {
                serializer.startTag("", "T_POS_LAYOUT");
                for (String[] layout : posLayouts) {
                    serializer.startTag("", "ROW");
                    for (int i = 0; i < POS_LAYOUT_COLUMNS.length; i++) {
                        attribute(serializer, POS_LAYOUT_COLUMNS[i], layout[i]);
                    }
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_POS_LAYOUT");
            }

            if (helpLogs != null) {
                serializer.startTag("", "T_HELP_LOG");
                for (HelpLog helpLog : helpLogs) {
                    serializer.startTag("", "ROW");
                    attribute(serializer, "ID_USER", String.valueOf(helpLog.getUserId()));
                    attribute(serializer, "ID_HELP", String.valueOf(helpLog.getHelpId()));
                    attribute(serializer, "DATE", helpLog.getDate());
                    serializer.endTag("", "ROW");
                }
                serializer.endTag("", "T_HELP_LOG");
            }

            if (visualExecutions != null) {
                writeVisualExecutions(serializer);
            }

            serializer.endTag("", "OFFLINE");
            serializer.endDocument();

            xml = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Called once the server has taken the document. Clears the rows of every collected table
     * through its DAO (sales are flagged as uploaded, and those before today deleted, as SalesDao
     * does it) and forgets the document and the fetched catalogs.
     */
    public void closeAll() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (sales != null) {
            SalesDao salesDao = new SalesDao(dbHelper, db);
            // The details go first: the old sales they join on are deleted by markSalesUploaded.
            salesDao.deleteOldSalesDetails();
            salesDao.markSalesUploaded();
        }
        if (surveyAnswers != null) {
            new SurveyAnswerDao(dbHelper, db).deleteSurveyAnswers();
        }
        if (surveyImages != null) {
            new SurveyImageDao(dbHelper, db).clearSurveyImages();
        }
        if (competitions != null) {
            new SurveyImageRepository(dbHelper, db).deleteAll();
            new SosRepository(dbHelper, db).deleteAll();
            new ProductCoverageDao(dbHelper, db).deleteCoverages();
            new InventoryMaterialDao(dbHelper, db).deleteInventoryMaterials();
        }
        if (posLayouts != null) {
            try {
                db.execSQL("DELETE FROM T_POS_LAYOUT WHERE [STATUS] = ?", new Object[]{"Completed"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (helpLogs != null) {
            new HelpLogDao(dbHelper, db).clearHelpLogs();
        }
        if (visualExecutions != null) {
            new VisualExecutionDao(dbHelper, db).clearAll();
        }
        dbHelper.close();

        sales = null;
        salesDetails = null;
        surveyAnswers = null;
        surveyImages = null;
        competitions = null;
        shareOfShelf = null;
        coverages = null;
        inventoryMaterials = null;
        posLayouts = null;
        helpLogs = null;
        visualExecutions = null;
        visualExecutionPhotos = null;
        visualExecutionPartners = null;
        visualExecutionProducts = null;
        visualExecutionSubcategories = null;
        visualExecutionMaterials = null;

        subretailRecords = new ArrayList<ListEntry>();
        subretailLastDates = new ArrayList<CategoryItem>();
        visualCampaigns = new ArrayList<VisualCampaign>();
        visualMaterials = new ArrayList<TradeItem>();
        brandsBySubregion = new ArrayList<BrandSubregion>();
        visualTradeComments = new ArrayList<LabelPair>();
        ProductCatalog.brands = new ArrayList<Brand>();
        ProductCatalog.comments = new ArrayList<Comment>();
        ProductCatalog.records = new ArrayList<ProductRecord>();
    }

    private void refreshBrands() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        BrandStore brandStore = new BrandStore(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<Brand>());
        List<Brand> brands = brandStore.fetchBrandsFromServer();
        if (brands.isEmpty()) {
            noData = true;
        } else {
            ProductCatalog.brands = brands;
            brandStore.clearBrands();
            brandStore.saveBrands();
        }
        dbHelper.close();
    }

    private void refreshBrandsBySubregion(int userId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        BrandSubregionRepository repository = new BrandSubregionRepository(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<BrandSubregion>());
        List<BrandSubregion> brands = repository.fetchBrandsBySubregion(userId);
        if (brands.isEmpty()) {
            noData = true;
        } else {
            brandsBySubregion = brands;
            repository.deleteBrandsBySubregion();
            repository.saveBrandsBySubregion();
        }
        dbHelper.close();
    }

    private void refreshCheckComments(int userId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        CommentStore commentStore = new CommentStore(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<Comment>());
        List<Comment> comments = commentStore.fetchCommentsForUser(userId);
        if (comments.isEmpty()) {
            noData = true;
        } else {
            ProductCatalog.comments = comments;
            commentStore.clearComments();
            commentStore.saveComments();
        }
        dbHelper.close();
    }

    private void refreshMaterials(int languageId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        VisualMaterialRepository repository = new VisualMaterialRepository(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<TradeItem>());
        List<TradeItem> materials = repository.fetchMaterials(languageId);
        if (materials.isEmpty()) {
            noData = true;
        } else {
            visualMaterials = materials;
            repository.clearMaterials();
            repository.saveMaterials();
        }
        dbHelper.close();
    }

    private void refreshCampaigns(int countryId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        VisualCampaignRepository repository = new VisualCampaignRepository(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<VisualCampaign>());
        List<VisualCampaign> campaigns = repository.fetchCampaigns(countryId);
        if (campaigns.isEmpty()) {
            noData = true;
        } else {
            visualCampaigns = campaigns;
            repository.clearCampaigns();
            repository.saveCampaigns();
        }
        dbHelper.close();
    }

    private void refreshVisualTradeComments(int languageId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        CommentDao commentDao = new CommentDao(dbHelper, dbHelper.getWritableDatabase(), new ArrayList<LabelPair>());
        // The section id is not sent with the request.
        List<LabelPair> comments = commentDao.fetchCommentsFromServer(0, languageId);
        if (comments.isEmpty()) {
            noData = true;
        } else {
            visualTradeComments = comments;
            commentDao.deleteComments();
            commentDao.saveComments();
        }
        dbHelper.close();
    }

    private void collectSurveyAnswers() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        surveyAnswers = new SurveyAnswerDao(dbHelper, dbHelper.getWritableDatabase()).getSurveyAnswers();
        dbHelper.close();
    }

    /**
     * The sales not yet flagged as uploaded, and their details only: the details of today's
     * uploaded sales stay in the table with them.
     */
    private void collectSales() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SalesDao salesDao = new SalesDao(dbHelper, dbHelper.getWritableDatabase());
        List<ProductDetail> pendingSales = salesDao.loadPendingSales();
        Set<Integer> saleIds = new HashSet<Integer>();
        for (ProductDetail sale : pendingSales) {
            saleIds.add(sale.getSaleId());
        }
        List<TimeSlot> details = new ArrayList<TimeSlot>();
        for (TimeSlot detail : salesDao.loadSalesDetails()) {
            if (saleIds.contains(detail.getSaleId())) {
                details.add(detail);
            }
        }
        sales = pendingSales;
        salesDetails = details;
        dbHelper.close();
    }

    private void collectAppointmentActivities() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        competitions = new SurveyImageRepository(dbHelper, db).getCompetitions();
        shareOfShelf = new SosRepository(dbHelper, db).getSosRecords();
        coverages = new ProductCoverageDao(dbHelper, db).getCoverages();
        inventoryMaterials = new InventoryMaterialDao(dbHelper, db).loadInventoryMaterials();
        dbHelper.close();
    }

    private void collectVisualExecutions() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        VisualExecutionDao visualExecutionDao = new VisualExecutionDao(dbHelper, dbHelper.getWritableDatabase());
        visualExecutions = visualExecutionDao.loadExecutions();
        visualExecutionPhotos = visualExecutionDao.loadPhotos();
        visualExecutionPartners = visualExecutionDao.loadPartners();
        visualExecutionProducts = visualExecutionDao.loadProducts();
        visualExecutionSubcategories = visualExecutionDao.loadSubcategories();
        visualExecutionMaterials = visualExecutionDao.loadMaterials();
        dbHelper.close();
    }

    private void collectHelpLogs() {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        helpLogs = new HelpLogDao(dbHelper, dbHelper.getWritableDatabase()).getHelpLogs();
        dbHelper.close();
    }

    /**
     * Only completed layouts go up, as ActivitiesActivity's need-to-sync check counts them; a
     * layout still being filled in stays local. On a query error the table is left out of the document.
     */
    private void collectPosLayouts() {
        List<String[]> layouts = new ArrayList<String[]>();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            // The SELECT order is the order of POS_LAYOUT_COLUMNS.
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, ID_CATEGORY, DATE, PARENT, [STATUS], POS_CODE " +
                    "FROM T_POS_LAYOUT WHERE [STATUS] = ?", new String[]{"Completed"});
            while (cursor.moveToNext()) {
                String[] layout = new String[POS_LAYOUT_COLUMNS.length];
                for (int i = 0; i < layout.length; i++) {
                    layout[i] = cursor.getString(i);
                }
                layouts.add(layout);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            layouts = null;
        }
        posLayouts = layouts;
        dbHelper.close();
    }

    private void writeVisualExecutions(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "T_VISUAL_EXECUTIONS");
        for (VisualExecution execution : visualExecutions) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_MATERIAL_VISUALTRADE", String.valueOf(execution.getIdMaterialVisualTrade()));
            attribute(serializer, "ID_CAMPAIGN", String.valueOf(execution.getIdCampaign()));
            attribute(serializer, "ID_TYPE_CAMPAIGN", String.valueOf(execution.getIdTypeCampaign()));
            attribute(serializer, "ID_BRAND", String.valueOf(execution.getIdBrand()));
            attribute(serializer, "ID_PARTNER", String.valueOf(execution.getIdPartner()));
            attribute(serializer, "ID_SEASON", String.valueOf(execution.getIdSeason()));
            attribute(serializer, "ID_ACTIVITY_APPOINTMENT", String.valueOf(execution.getIdActivityAppointment()));
            attribute(serializer, "DATE_CREATED", execution.getDateCreated());
            attribute(serializer, "DATE_MODIFIED", execution.getDateModified());
            attribute(serializer, "QUANTITY", String.valueOf(execution.getQuantity()));
            attribute(serializer, "COMMENTS", execution.getComments());
            attribute(serializer, "DETAILS", execution.getDetails());
            attribute(serializer, "STORE_IN_STORE_SIZE", execution.getStoreInStoreSize());
            attribute(serializer, "POINT_OF_SALE", execution.getPointOfSale());
            // Written back as the 1 or 0 the table holds.
            attribute(serializer, "REQUIRES_CHANGE", Boolean.TRUE.equals(execution.getRequiresChange()) ? "1" : "0");
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTIONS");

        serializer.startTag("", "T_VISUAL_EXECUTION_PHOTOS");
        for (LabelItem photo : visualExecutionPhotos) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_VISUAL_EXECUTION", String.valueOf(photo.getId()));
            attribute(serializer, "PATH", photo.getPath());
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTION_PHOTOS");

        serializer.startTag("", "T_VISUAL_EXECUTION_PARTNERS");
        for (Partner partner : visualExecutionPartners) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_VISUAL_EXECUTION", partner.getVisualExecutionId());
            attribute(serializer, "ID_PARTNER", String.valueOf(partner.getPartnerId()));
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTION_PARTNERS");

        serializer.startTag("", "T_VISUAL_EXECUTION_PRODUCTS");
        for (VisualExecutionProduct product : visualExecutionProducts) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_VISUAL_EXECUTION", String.valueOf(product.getIdVisualExecution()));
            attribute(serializer, "SKU", product.getSku());
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTION_PRODUCTS");

        serializer.startTag("", "T_VISUAL_EXECUTION_SUBCATEGORIES");
        for (VisualExecutionSubcategory subcategory : visualExecutionSubcategories) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_VISUAL_EXECUTION", String.valueOf(subcategory.getVisualExecutionId()));
            attribute(serializer, "ID_SUBCATEGORY", subcategory.getSubcategoryId());
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTION_SUBCATEGORIES");

        serializer.startTag("", "T_VISUAL_EXECUTION_MATERIALS");
        for (VisualExecutionMaterial material : visualExecutionMaterials) {
            serializer.startTag("", "ROW");
            attribute(serializer, "ID_VISUAL_EXECUTION", String.valueOf(material.getVisualExecutionId()));
            attribute(serializer, "ID_TYPE_MATERIAL", String.valueOf(material.getTypeMaterialId()));
            attribute(serializer, "QUANTITY", String.valueOf(material.getQuantity()));
            serializer.endTag("", "ROW");
        }
        serializer.endTag("", "T_VISUAL_EXECUTION_MATERIALS");
    }

    /**
     * The xml of getDiffProductsBySubretail: one SUBRETAIL element per sub-retail of the user,
     * with the MODIFIED_DATE ("yyyy-MM-ddTHH:mm:ss") of its newest local product. A sub-retail
     * with no local products has no MODIFIED_DATE, so all of its products are asked for.
     */
    private String buildSubRetailXml(List<CategoryItem> userSubRetails, List<CategoryItem> localSubRetails) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-16", true);
        serializer.startTag("", "SUBRETAILS");
        for (CategoryItem subRetail : userSubRetails) {
            // getSubRetailsFromDb keeps each sub-retail's newest date in actualDate.
            String lastDate = null;
            for (CategoryItem localSubRetail : localSubRetails) {
                if (localSubRetail.getId() == subRetail.getId() && localSubRetail.getActualDate() != null) {
                    lastDate = localSubRetail.getActualDate().replace(" ", "T");
                }
            }
            serializer.startTag("", "SUBRETAIL");
            attribute(serializer, "ID_SUBRETAIL", String.valueOf(subRetail.getId()));
            attribute(serializer, "MODIFIED_DATE", lastDate);
            serializer.endTag("", "SUBRETAIL");
        }
        serializer.endTag("", "SUBRETAILS");
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Sends one image to uploadImageToAWSServer and returns the address it was stored at, or an
     * empty string when the server answered without one. A failed call throws.
     */
    private String uploadImage(byte[] imageBytes, String activity, int uniqueId) throws Exception {
        SoapRequest request = new SoapRequest(WebServiceName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString(), SoapActionName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString());
        request.addProperty("imageBytes", imageBytes);
        request.addProperty("midlepath", "/Images");
        request.addProperty("activity", activity);
        request.addProperty("hour", new SimpleDateFormat("HH:mm:ss").format(new Date()));
        request.addProperty("unique_id", uniqueId);
        request.callBinary();
        SoapPrimitive response = request.getBinaryResponse();
        return response == null ? "" : response.toString();
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } finally {
            input.close();
        }
        return output.toByteArray();
    }

    /**
     * Writes the attribute unless the value is null, which the serializer does not accept.
     */
    private static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
        if (value != null) {
            serializer.attribute("", name, value);
        }
    }

    private static boolean hasRows(List<?> rows) {
        return rows != null && !rows.isEmpty();
    }
}
