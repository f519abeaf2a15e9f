/*
 * Maps each enum constant to the SOAP action string that toString returns; AgendaAdapter, for
 * example, passes toString() of WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER as the
 * second argument of a SoapRequest. The string is set once by the constructor and the private
 * field is not assigned anywhere else in the shown code.
 */
package com.hp.HPPOSManager;

/**
 * Implementations of the web services name used on every web service request.
 */
public enum SoapActionName
{
    /**
     * Strings mix snake_case ("validate_user"), lower camel case and upper camel case; toString
     * returns them verbatim, so an edit to a string changes what is sent.
     */
    WEB_SERVICE_VALIDATE_USER("validate_user"),
    WEB_SERVICES_GET_USER_APPOINTMENT_WITH_STATUS("getUserAppointmentWithStatus"),
    WEB_SERVICES_GET_APP_LATEST_VERSION ("GetAppLatestVersion"),
    WEB_SERVICES_SEND_PASSWORD_REMINDER ("SendPasswordReminder"),
    WEB_SERVICE_REGISTER_CHECK("register_check"),
    WEB_SERVICE_GET_ACTIVITIES("getAppointmentActivitiesWithName"),
    WEB_SERVICE_GET_BRANDS("get_brands"),
    WEB_SERVICE_UPLOAD_IMAGE_AWS ("uploadImageToAWSServer"),
    WEB_SERVICE_UPDATE_ACTIVITY_STATUS("update_activity_status"),
    WEB_SERVICES_GET_USER_INVENTORY("get_user_inventory"),
    WEB_SERVICE_INSERT_OFFLINE ("InsertOffline"),
    WEB_SERVICES_REGISTER_INVENTORY("register_inventory"),
    WEB_SERVICE_GET_MATERIAL_TYPES_WITH_NAMES ("GetMaterialTypesWithNames"),
    WEB_SERVICE_GET_TRAINING_MATERIAL ("getTrainingMaterialByCountry"),
    WEB_SERVICE_GET_SPECIAL_MATERIAL("getSpecialMaterial"),
    /**
     * Letter case inside a string does not follow the constant's word breaks
     * ("getCampaignbyBrand", "getUsersbyRoleType"), so a new entry must copy its string exactly.
     */
    WEB_SERVICE_GET_CAMPAIGN_BY_BRAND("getCampaignbyBrand"),
    WEB_SERVICES_GET_POST_LAST_WEEK_POST ("getLastWeekPosts"),
    /**
     * The only constant not written fully in upper case; Enum.valueOf matches the identifier
     * exactly, so valueOf("WEB_SERVICE_DELETEPOST") throws IllegalArgumentException.
     */
    WEB_SERVICE_deletePost("deletePost"),
    WEB_SERVICE_GET_SURVEY_INSTRUCTIONS("getSurveyInstructions"),
    WEB_SERVICE_GET_SURVEY_QUESTIONS ("GetSURVEY_QUESTIONS"),
    WEB_SERVICE_GET_SURVEY("getSurveyByAppoimentActivity"),
    WEB_SERVICE_GET_HELP("getHelp"),
    WEB_SERVICE_GET_HELP_ACTIVITIES("getHelpActivities"),
    WEB_SERVICE_GET_HELP_OPTIONS("getHelpOptions"),
    WEB_SERVICE_INSERT_HELP_SUPPORT("insertHelpSupport"),
    WEB_SERVICE_SEND_HELP_NOTIFICATION ("sendHelpNotification"),
    WEB_SERVICE_GET_CAMPAIGNS_VISUAL_TRADE ("getCampaignsVisualTrade"),
    WEB_SERVICES_INSERT_PR ("insertProductShopping"),
    WEB_SERVICES_INSERT_PR_PROMOTIONS ("insertProductShoppingPromotions"),
    WEB_SERVICES_GET_USER_INFORMATION_BY_ROLE_TYPE("getUserInformationRoleType"),
    WEB_SERVICES_GET_ROLES ("getRoles"),
    WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE ("getMaterialByCampaign"),
    WEB_SERVICE_GET_PARTNERS ("getPartners"),
    WEB_SERVICES_CREATE_USER ("createUser"),
    WEB_SERVICES_UPDATE_USER ("updateUser"),
    WEB_SERVICES_DELETE_USER ("deleteUser"),
    WEB_SERVICES_GET_USERS_BY_ROLE_TYPE ("getUsersbyRoleType"),
    WEB_SERVICES_GET_INSTRUCTIONS_VISUAL_TRADE ("getVisualTradeInstructions"),
    WEB_SERVICE_GET_TYPE_SETTINGS("getTypeSetting"),
    WEB_SERVICE_GET_FEEDBACK_POS_COUNTER("getFeedbackPosCounter"),
    WEB_SERVICE_GET_FEEDBACK_POS("getFeedbackPos"),
    WEB_SERVICE_GET_FEEDBACK_USERS("getFeedbackUser"),
    WEB_SERVICE_INSERT_FEEDBACK("insertFeedback"),
    WEB_SERVICE_DELETE_FEEDBACK("deleteFeedback"),
    WEB_SERVICE_GET_SUPERVISOR_POS("GetSupervisorPOS"),
    WEB_SERVICE_GET_SUPERVISOR_POS_BY_SUB_RETAIL("getSupervisorPosBySubRetail"),
    WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL("GetSupervisorSubretail"),
    WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER("InsertAppointmentForAdvisor"),
    /**
     * Used by AgendaAdapter's delete task together with the WebServiceName constant of the same
     * identifier.
     */
    WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER("DeleteAppointmentForAdvisor"),
    /**
     * The identifier and the string differ here: the _XML constant yields a string ending in
     * "Offline".
     */
    WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER_XML("insertSupevisorAppointmentForAdvisorOffline"),
    /**
     * Another case where the identifier does not describe the string: this constant yields
     * "GetSupervisorAdvisors", so look entries up by constant, not by guessing from the string.
     */
    WEB_SERVICE_GET_USER_INFO_TYPE_ROLE("GetSupervisorAdvisors"),
    WEB_SERVICES_GET_SUPERVISOR_ADVISERS_CURRENT_AGENDA ("GetSupervisorAdvisorsCurrentAgenda"),
    WEB_SERVICE_UPDATE_SUPERVISOR_APPOINTMENT_FOR_ADVISER("UpdateAppointmentForAdvisor"),
    WEB_SERVICE_GET_ATTENDANCE("getAttendance"),
    WEB_SERVICE_GET_SUPERVISOR_TYPE_OF_APPOINTMENT_FOR_ADVISER("getSupervisorTypeAppointment"),
    WEB_SERVICE_REGISTER_AUDIT_LOG("register_audit_log"),
    WEB_SERVICE_GET_SURVEY_QUESTION_DYNAMIC_OPTIONS("getSurveyQuestionDynamicOptions"),
    WEB_SERVICES_GET_ATTENDANCE_ROLES ("getAttendanceRoles"),
    WEB_SERVICE_GET_COMMENTS_VISUAL_TRADE("getVisualTradeComments"),
    WEB_SERVICE_GET_COORDINATOR_USERS("getCoordinatorUsers"),
    WEB_SERVICE_GET_COORDINATOR_SUPERVISORS("getCoordinatorSupervisors"),
    WEB_SERVICE_GET_COORDINATOR_ADVISERS("getCoordinatorAdvisors"),
    WEB_SERVICE_INSERT_COORDINATOR_USER("insertCoordinatorUser"),
    WEB_SERVICE_DELETE_COORDINATOR_USER("deleteCoordinatorUser"),
    WEB_SERVICES_GET_BRANDS_BY_SUB_REGION ("getBrendsbySubregion"),
    WEB_SERVICES_GET_COMMENTS_BY_SUB_REGION ("getCommentsCheck"),
    WEB_SERVICES_GET_TIME_BY_USER ("getTimeUser"),
    WEB_SERVICES_GET_DIFF_PRODUCTS_BY_SUB_RETAIL ("getDiffProductsBySubretail"),
    WEB_SERVICES_GET_USER_SUB_RETAIL_SYNC ("getUserSubretailSync"),
    WEB_SERVICES_GET_PR_WITH_PROMO ("getPriceShoopingPOSCode"),
    WEB_SERVICES_GET_PR_PRICE_PROMOTION ("getPriceShoopingPricePromotion"),
    WEB_SERVICES_GET_SERVICE_REQUEST_INFORMATION("getServiceRequestInformation"),
    /**
     * Despite GET in the identifier, the string is "uploadServiceRequestImage".
     */
    WEB_SERVICES_GET_UPLOAD_SERVICE_REQUEST_IMAGE("uploadServiceRequestImage"),
    WEB_SERVICES_GET_VISUAL_EXECUTIONS_CAMPAIGNS ("getVisualExecutions"),
    WEB_SERVICES_INSERT_AUDIT_LOG_FAKE("insertAuditLogFakeGPS"),
    WEB_SERVICES_GET_ABSENCES_BY_USER ("getAbsencesByUser"),
    WEB_SERVICES_GET_STATUS_USER("getStatusUser"),
    WEB_SERVICES_GET_DIFF_PRODUCTS("getDiffProducts"),
    WEB_SERVICE_GET_NOTIFICATIONS_COUNTER("getNotificationCounter"),
    WEB_SERVICE_GET_NOTIFICATIONS("getNotifications"),
    WEB_SERVICE_UPDATE_NOTIFICATION_STATUS("updateNotificationStatus"),
    WEB_SERVICE_REGISTER_NOTIFICATION_TOKEN("createNotificationToken"),
    WEB_SERVICE_AUTHENTICATE_USER("authenticateUser"),
    WEB_SERVICE_VALIDATE_SESSION_TOKEN("validateSessionToken"),
    WEB_SERVICE_GENERATE_SESSION_TOKEN("generateSessionToken"),
    WEB_SERVICES_GET_POST_LAST_WEEK_POST_WITH_REACTIONS ("getLastWeekPostsWithReaction"),
    WEB_SERVICES_INSERT_POST_REACTION("insertPostReaction"),
    WEB_SERVICE_GET_MATERIAL_CATEGORIES("getMaterialCategories"),
    WEB_SERVICE_GET_MATERIAL_STATUS("getMaterialStatus"),
    WEB_SERVICE_GET_STATUS_MANDATORY_ACTIVITIES("getMandatoryActivitiesStatus"),
    WEB_SERVICE_GET_TRAINING_MATERIAL_USER("getTrainingMaterialByCountryUser"),
    WEB_SERVICE_REGISTER_COMPLETED_CHECK("registerCompletedCheck"),
    WEB_SERVICE_GET_PRODUCTS_MANAGEMENT_BY_SUBRETAIL("getProductsManagementBySubretail"),
    WEB_SERVICE_UPDATE_PRODUCTS_MANAGEMENT_BY_SUBRETAIL("updateProductsManagementBySubretail"),
    WEB_SERVICE_INSERT_ABSENCES ("insertAbsences"),
    WEB_SERVICE_EDIT_ABSENCE ("editAbsence"),
    WEB_SERVICE_DELETE_ABSENCE ("deleteAbsence"),
    WEB_SERVICE_RECOVER_ABSENCE ("recoverAbsence"),
    WEB_SERVICE_GET_ABSENCES_BY_DATE ("getAbsencesByDate"),
    WEB_SERVICE_GET_DELETED_ABSENCES ("getDeletedAbsences"),
    WEB_SERVICE_GET_ABSENCE_TYPE ("getAbsenceType"),
    WEB_SERVICE_GET_DAYS_WITH_ABSENCES_BY_MONTH ("getDaysWithAbsencesByMonth"),
    /**
     * The last constant ends with a semicolon because fields and the constructor follow; a new
     * entry goes before it with a comma, and the semicolon moves to the new last entry.
     */
    WEB_SERVICE_GET_MATERIAL_INVENTORY_CLASSIFICATION ("getMaterialInventoryClassification");

    private String serviceName;

    /**
     * The service name is set on the constructor
     * @param name The service name
     */
    SoapActionName(String name)
    {
        // Enum constructors are implicitly private and run once per constant when the class is
        // initialised, in declaration order.
        serviceName = name;
    }

    /**
     * Getter of the web service name
     * @return The web service name
     */
    @Override
    public String toString()
    {
        // name() still returns the identifier such as WEB_SERVICE_GET_HELP, while this returns
        // "getHelp"; string concatenation and String.valueOf use this override, so code building a
        // request must call toString, not name().
        return serviceName;
    }
}
