/*
 * Holds shared constants for the module: integer result codes, numbered event, reader, door and
 * access-code values, default notification and scheme settings, retry and timing values, and one
 * date formatter. Two scheme prefixes are derived from other constants rather than written as
 * literals. The restart logic reads the port limit and accepts a module port only when it lies
 * between 1 and MAX_SERVER_PORT inclusive.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import java.text.SimpleDateFormat;

/**
 * Application constants.
 */
public final class Constants {

    /**
     * The private constructor and the final class mean the constants can only be reached
     * statically; no instance or subclass can exist.
     */
    private Constants() {
    }

    public static final String KEYACCESS = "KeyAccess";
    public static final String SYSTEM_ACCOUNT = "system";

    // Spring profile for development and production
    public static final String SPRING_PROFILE_DEVELOPMENT = "dev";
    public static final String SPRING_PROFILE_PRODUCTION = "prod";

    /**
     * Result codes are boxed Integer objects, so callers must compare them with equals; autoboxing
     * only guarantees shared instances from -128 to 127, which excludes 254 and 255 below.
     */
    public static final Integer OK = 1;

    public static final Integer LOGIN_ERROR = 2;

    public static final Integer CHECK_PHOTO_QUALITY_ERROR = 3;

    public static final Integer DELETE_SUBJECT_LIBRARY_ERROR = 5;

    public static final Integer DELETE_SUBJECT_ERROR = 6;

    public static final Integer SAVE_PHOTO_ERROR = 7;

    public static final Integer SAVE_SUBJECT_ERROR = 8;

    public static final Integer UPDATE_SUBJECT_ERROR = 9;

    public static final Integer GET_SUBJECT_BY_ID_ERROR = 10;

    public static final Integer SERVER_CANNOT_CONNECTED = 14;

    public static final Integer SAVE_CARD_ERROR = 15;

    public static final Integer DELETE_CARD_ERROR = 16;

    public static final Integer SEARCH_CARD_ERROR = 17;

    public static final Integer REMOTE_CHECK_ERROR = 18;

    public static final Integer HAS_NO_FACE_IMAGE_TO_SYNC_ERROR = 254;

    public static final Integer UNKNOWN_ERROR = 255;

    public static final int MAX_ATTEMPTS = 3;

    public static final String PHOTO_TEST_SUBJECT = "999999999";

    public static final Integer DOOR_PARAM_NO_01 = 1;
    public static final Integer DOOR_PARAM_NO_02 = 2;

    public static final Integer READER_NO_01 = 1;
    public static final Integer READER_NO_04 = 4;

    /**
     * These reader values start at zero, while READER_NO_01 and READER_NO_04 above start at one,
     * so the two sets are not interchangeable.
     */
    public static final Integer KEYACCESS_READER_ONE = 0;
    public static final Integer KEYACCESS_READER_TWO = 1;

    public static final Integer DEFAULT_NEWTORK_INTERFACE_ID = 1;
    public static final Integer DEFAULT_HTTP_HOST_NOTIFICATION_ID = 1;

    /**
     * The path begins with a slash, so it can follow a host and port directly without adding
     * FORWARD_SLASH.
     */
    public static final String DEFAULT_HTTP_HOST_NOTIFICATION_URL = "/api/alarms";
    public static final String DEFAULT_XML_FORMAT_TYPE = "XML";
    public static final String DEFAULT_ADDRESSING_FORMAT_TYPE = "ipaddress";
    public static final String DEFAULT_HTTP_AUTHENTICATION_METHOD = "none";

    public static final String HTTP_SCHEME = "HTTP";
    public static final String HTTP_SCHEME_PROTOCOL = Constants.HTTP_SCHEME.toLowerCase() + "://";

    public static final String HTTPS_SCHEME = "HTTPS";
    public static final String HTTPS_SCHEME_PROTOCOL = Constants.HTTPS_SCHEME.toLowerCase() + "://";

    public static final String FORWARD_SLASH = "/";

    /**
     * This is the highest TCP port number; CustomContainerConfiguration.restart only writes
     * server.port for values in 1..65535, so 0 or 70000 leave the existing port in place.
     */
    public static final Integer MAX_SERVER_PORT = 65535;

    public static final int INITIAL_ATTEMPY = 0;

    public static final long COMMUNICATION_EXPIRES_IN_MS = 30000L;

    public static final long TIME_TO_SLEEP = 500L;

    public static final String VIDEO_LOSS_EVENT_TYPE = "videoloss";
    public static final String ACCESS_CONTROLLER_EVENT_TYPE = "AccessControllerEvent";

    public static final Integer MAJOR_EVENT_TYPE = 5;

    public static final Integer INITIAL_STATUS = 0;

    /**
     * This value is negative, unlike every other minor type here, so it cannot collide with any
     * code in that list.
     */
    public static final Integer WAITING_MINOR_LOCK_OPEN_TYPE = -1;
    public static final Integer MINOR_LEGAL_CARD_PASS_TYPE = 1;
    public static final Integer MINOR_CARD_NO_PERMISSION_TYPE = 6;
    public static final Integer MINOR_CARD_NO_NOT_EXIST_TYPE = 9;
    public static final Integer MINOR_LOCK_OPEN_TYPE = 21;
    public static final Integer MINOR_LOCK_CLOSE_TYPE = 22;
    public static final Integer MINOR_FACE_VERIFY_PASS_TYPE = 75;
    public static final Integer MINOR_FACE_AUTHENTICATION_FAILED_TYPE = 76;
    public static final Integer MINOR_FACE_RECOGNIZE_FAILED_TYPE = 120;
    public static final Integer MINOR_TRAILING_TYPE = 133;
    public static final Integer MINOR_REVERSE_ACCESS_TYPE = 134;
    public static final Integer MINOR_FORCE_ACCESS_TYPE = 135;
    public static final Integer MINOR_CLIMBING_OVER_GATE_TYPE = 136;
    public static final Integer MINOR_PASSING_TIMEOUT_TYPE = 137;
    public static final Integer MINOR_QRCODE_PASS_TYPE = 999;

    public static final String NO_USING_MASK = "no";
    public static final String PHYSICAL_CARD_MEDIA_TYPE = "PHYSICAL_CARD";
    public static final String QRCODE_MEDIA_TYPE = "QRCODE";
    public static final String FACIAL_MEDIA_TYPE = "FACIAL";

    /**
     * KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE and MINOR_LEGAL_CARD_PASS_TYPE both equal 1, so
     * access codes and minor types cannot be mixed without translating between them.
     */
    public static final Integer KEYACCESS_PERFORMED_ACCESS_CODE_TYPE = 0;
    public static final Integer KEYACCESS_PERSON_NOT_FOUND_ACCESS_CODE_TYPE = 1;
    public static final Integer KEYACCESS_PUSH_BUTTON_RELEASE_ACCESS_CODE_TYPE = 28;
    public static final Integer KEYACCESS_AUTHORIZED_ACCESS_CODE_TYPE = 30;
    public static final Integer KEYACCESS_GIVE_UP_ACCESS_CODE_TYPE = 31;
    public static final Integer KEYACCESS_TRAILING_ACCESS_CODE_TYPE = 46;
    public static final Integer KEYACCESS_REVERSE_ACCESS_CODE_TYPE = 47;
    public static final Integer KEYACCESS_FORCE_ACCESS_CODE_TYPE = 48;
    public static final Integer KEYACCESS_CLIMBING_OVER_GATE_ACCESS_CODE_TYPE = 49;
    public static final Integer KEYACCESS_NO_MASK_ACCESS_CODE_TYPE = 50;

    public static final String SUCCESS_CHECK_RESULT = "success";
    public static final String FAILED_CHECK_RESULT = "failed";

    public static final String TIPS_AND_NOT_OPEN_DOOR_MASK_STRATEGY = "tipsAndNotOpenDoor";

    public static final String OPEN_DOOR_COMMAND = "open";
    public static final String CLOSE_DOOR_COMMAND = "close";

    public static final Integer ENTRANCE_DOOR_NO = 1;
    public static final Integer EXIT_DOOR_NO = 2;

    public static final String CARD_READER_FUNCTION = "card";
    public static final String FACE_READER_FUNCTION = "face";

    public static final int MAX_RECOGNIZE_ATTEMPTS = 60;
    public static final long MAX_RECOGNIZE_THREAD_SLEEP = 50;

    /**
     * The pattern gives the date and the time separated by a literal T, followed by an ISO offset
     * such as +03:00, or Z for a zero offset; XXX also parses offsets written that way.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

}
