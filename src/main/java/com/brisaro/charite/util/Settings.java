/*
 * Shared string constants for stored settings: a file name, plus keys for the password,
 * participant code, intervention group, study end, notification switches and several per-feature
 * entries. The class has no methods. Keeping the names in one place means every reader and writer
 * of a setting uses the same key, and changing a value here changes which stored entry is read.
 */
package com.brisaro.charite.util;

public class Settings {

    public final static String FILENAME = "charite_settings";
    
    public final static String ANSWERS_TRIED_TO_SEND = "answers_tried_to_send";

	public final static String USER_INITIALIZED_SETTING = "user_initialized";
    public final static String PASSWORD_SETTING = "password";
    public final static String CODE_SETTING = "participant_code";
    public final static String IN_INTERVENTION_SETTING = "in_intervention";
    public final static String STUDY_ENDED = "study_ended";
    public final static String NOTIFICATIONS_ENABLED = "notifications_enabled";
    public final static String NOTIFICATIONS_ENABLED_WEEK = "notifications_enabled_week";
    public final static String NOTIFICATIONS_ENABLED_DIARY = "notifications_enabled_diary";

    public final static String PWD_SEED = "PWD_SEED_PLACEHOLDER";

    public static final String DASHBOARD_AKU_CLICKED = "dashboard_aku_clicked";
    public static final String NOTIFICATION_PERIOD_BEGIN = "notification_period_begin";
    public static final String NOTIFICATION_PERIOD_END = "notification_period_end";
    public static final String NOTIFICATION_DIARY = "notification_diary";
    public static final String NOTIFICATION_QUESTIONNAIRE = "notification_questionnaire";
    public static final String NOTIFICATION_AKU = "notification_aku";
    public static final String NOTIFICATION_ENTSPANNUNG = "notification_entspannung";
    public static final String AKU_VIEWED = "aku_viewed";
    public static final String ENTSPANNUNG_VIEWED = "entspannung_viewed";
}
