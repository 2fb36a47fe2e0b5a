/*
 * Holds shared constants: preference file and key names, request parameter names, web service path
 * segments, and integer codes for sync types, quiz styles and modes, study modes, card styles and
 * playback or font limits. Codes are compared with ==, so values must stay distinct within a
 * group; StudySeeAllAdapter and StudySeeAllFragment branch on the study mode, quiz mode and quiz
 * style codes.
 */
package com.calvelia.maniak.calvelia.utils;

public class GeneralInfo {

    public static final String dbAccess = "dbAccess";
    public static final String data = "data";
    public static final String subcategories = "subcategories";
    public static final String purchases = "purchases";

    public static final String PACKAGE_NAME = "build.calvelia";
    public static final String ENCODING = "utf-8";

    //  files
    public static final String PREFERENCE_FILE_KEY = "preferenceFile";
    /**
     * These keys are read from the preference file named PREFERENCE_FILE_KEY; renaming a key or
     * the file leaves values saved under the old name unread.
     */
    public static final String PREFERENCE_QUIZ_STYLE = "kPreferredQuizStyle";
    public static final String PREFERENCE_LAST_QUIZ_ALL = "preferredLastQuizAll";
    public static final String PREFERENCE_LAST_QUIZ_MODE = "preferredLastQuizMode";
    public static final String PREFERENCE_FIRST_TIME = "firstTime";
    public static final String PREFERENCE_QUIZ_MODE = "kPreferredQuizMode";
    public static final String PREFERENCE_QUIZ_PRODUCT = "kPreferredQuizProduct";

    // Mime Type
    public static final String MIME = "text/html";
    public static final String OL_ABC = "customOlAbc";
    public static final String ABC = "customABC";
    public static final String STYLE_NONE = "customListStyleNone";
    public static final String OL_ROMAN = "customOlRoman";
    public static final String ROMAN = "customRoman";
    public static final String OL_ARROW = "customolarrow";
    public static final String LI = "customLi";
    public static final String LI_ARROWS = "customLiArrows";
    public static final String OL = "customOl";
    public static final String UL = "customUl";
    public static final String UL_ARROW = "customUlArrow";
    public static final String UNDERLINE = "customUnderline";

    //  FONT MEDIA PLAYER
    public static final String MP_FONT = "fontSize";
    public static final String MP_SPEED = "mediaPlayerSpeed";
    public static final String MP_TITLE_FONT = "titleFontSize";

    // e-mail intent scheme
    public static final String TYPE = "mailto:";

    //  LOGINS PARAMETERS
    public static final String PARAMETER_EMAIL = "email";
    public static final String PARAMETER_PASSWORD = "password";
    public static final String PARAMETER_DEVICE = "device";
    public static final String PARAMETER_PRODUCT_ID = "product_id";
    public static final String PARAMETER_PACKAGE_NAME = "package_name";
    public static final String PARAMETER_TOKEN = "token";

    //  WEB SERVICES
    public static final String ws_full = "full/";
    public static final String ws_products = "products/";
    public static final String ws_categories = "categories/";
    public static final String ws_subcategories = "subcategories/";
    public static final String ws_cards = "cards/";
    public static final String ws_sessions = "login/";
    public static final String ws_reset = "reset/";
    public static final String ws_status = "status/";
    public static final String ws_validate_purchase = "validate-purchase/";
    public static final String ws_trial = "trial/";

    //  SYNC  TYPE
    public static final int SYNC_TYPE = 0;
    /**
     * SYNC_TYPE and these codes use 0, 2, 3, 4 and 5; LOGIN_TYPE further down takes 1, so the six
     * values stay distinct.
     */
    public static final int RESET_TYPE = 2;
    public static final int PURCHASE_TYPE = 3;
    public static final int VALIDATE_TOKEN = 5;
    public static final int PURCHASE_CONTENT_TYPE = 4;

    public static final String CURRENT_CARD_STYLE = "kCurrentCardStyle";

    public static final int CARD_PADDING_STUDY = 400;
    public static final int CARD_PADDING_PROD = 120;

    //  QUIZ STYLE
    public static final int QUESTION_STYLE = 0;
    /**
     * QUESTION_STYLE is also the default when no quiz style has been saved, which makes quiz rows
     * count "questions".
     */
    public static final int TITLE_STYLE = 1;

    /**
     * SEQ_MODE is the default last quiz mode.
     */
    public static final int SEQ_MODE = 0;
    /**
     * StudySeeAllAdapter treats only RAN_MODE combined with a saved all-categories flag as the
     * case for its last-quiz label.
     */
    public static final int RAN_MODE = 1;

    //  MODES STUDY
    public static final int STUDY_MODE_FAV = 1;
    /**
     * STUDY_QUIZ is 0, the int default, so a fragment built without a mode argument falls into
     * quiz mode.
     */
    public static final int STUDY_MODE_NOT = 2;
    public static final int STUDY_QUIZ = 0;

    /**
     * CURRENT_SPEED lies between MIN_SPEED and MAX_SPEED, and CURRENT_FONT_SIZE and
     * CURRENT_TITLE_FONT_SIZE lie between MIN_FONT_SIZE and MAX_FONT_SIZE; a changed bound should
     * keep that order.
     */
    public static final float MIN_SPEED = 0.5f;
    public static final float MAX_SPEED = 2.0f;
    public static final float CURRENT_SPEED = 1.0f;
    /**
     * The step codes reuse 0 and 1 for both speed and font size, so a code only has meaning next
     * to the setting it applies to; SPEED_DEFAULT adds 2.
     */
    public static final int SPEED_DOWN = 0;
    public static final int SPEED_UP = 1;
    public static final int FONT_SIZE_DOWN = 0;
    public static final int FONT_SIZE_UP = 1;
    public static final int SPEED_DEFAULT = 2;
    public static final int MIN_FONT_SIZE = 9;
    public static final int CURRENT_FONT_SIZE = 19;
    public static final int CURRENT_TITLE_FONT_SIZE = 26;
    public static final int MAX_FONT_SIZE = 29;

    public static final int DARK_CARD_STYLE = 1;
    public static final int LIGHT_CARD_STYLE = 0;

    public static final double GRACE_PERIOD = 604800.00;

    public static final int LOGIN_TYPE = 1;
    public static final int PURCHASE_WEB_MODE = 0;
    public static final int PURCHASE_APP_MODE = 1;

    public static final int RESULT_GOOD = 1;
    public static final int RESULT_LOW = 0;
}
