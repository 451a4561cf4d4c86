/*
 * Holds one fixed line of helper text for each vendor setting, covering identity and access,
 * doctor assignment, hold and timing limits, working hours, webhook endpoints and authentication,
 * file uploads, click-to-call, custom properties, token credentials, search APIs and language
 * routing. The class has only static String constants and no behaviour, and nothing here reads or
 * checks a setting. Every field is a compile-time constant, so the Java compiler copies its value
 * into each class that references it. Editing a text therefore takes effect only after those
 * classes are recompiled too.
 */
package com.cyralor.onerx.service.constant;

/**
 * Constants for vendor onboarding helper text and descriptions.
 *
 */
public final class VendorHelperText {
        /**
         * Throws even when reached through reflection, so no instance can exist and the class is
         * used only through its static fields.
         */
        private VendorHelperText() {
                throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }

        /**
         * Identity and access texts: the vendor's name, its on/off switch, its API key, copying
         * settings from a reference vendor, and the IP allow list.
         */
        public static final String VENDOR_NAME = "Unique name used to identify the vendor.";

        public static final String VENDOR_STATUS = "Enable or disable this vendor integration.";

        public static final String API_KEY = "API key used by the vendor to authenticate requests.";

        public static final String REFERENCE_VENDOR = "Copy default configuration from another vendor.";

        public static final String WHITELIST_IP_ADDRESSES = "Only these IP addresses can access vendor APIs.";

        /**
         * The next four texts cover how doctors are picked for this vendor's orders: asynchronous
         * assignment, unblocking after release, reassignment, and which doctor pool is used.
         */
        public static final String ASYNC_DOCTOR_ASSIGNMENT = "Assign doctors asynchronously.";

        public static final String IMMEDIATE_UNBLOCK = "Unblock the order immediately after doctor release.";

        public static final String ALLOW_PRESCRIPTION_REASSIGN = "Allow reassignment of prescriptions.";

        public static final String DEDICATED_DOCTOR_POOL = "Assign prescriptions only to this vendor's doctor pool.";

        public static final String FULL_FLEDGE_CONSULTATION = "Route this vendor's orders to the full fledge consultation doctor pool (onerx-ffc).";

        /**
         * Limits and timers over an order's life: concurrent doctors, hold count, call attempts
         * before a hold, hold and block durations, notification interval, and the retry delay
         * after a hold. The texts name no unit; the constant names carry MILLIS where a value is
         * in milliseconds.
         */
        public static final String CONCURRENT_DOCTORS = "Maximum doctors allowed to handle orders simultaneously.";

        public static final String HOLD_COUNT_THRESHOLD = "Max times an order can be placed on hold.";

        public static final String BEFORE_HOLD_CALL_COUNT_THRESHOLD = "Call attempts before placing order on hold.";

        public static final String MAX_HOLD_TIME_MILLIS = "Max wait time before auto cancelling the order.";

        public static final String MAX_BLOCK_TIME_MILLIS = "Max time an accepted order remains active.";

        public static final String RX_NOTIFICATION_INTERVAL = "Interval for sending doctor notifications.";

        public static final String DELAY_AFTER_HOLD_TIME_MILLIS = "Delay before retrying assignment after hold.";

        /**
         * Working-hours texts; the first says orders that arrive outside the from/to window are
         * held.
         */
        public static final String HOLD_ORDERS_AFTER_DR_WORKING_HOUR = "Hold orders received outside working hours.";

        public static final String DR_WORKING_HOUR_FROM = "Vendor working hours start time.";

        public static final String DR_WORKING_HOUR_TO = "Vendor working hours end time.";

        /**
         * Per-vendor switches for doctor-side features, and for automatic cancellation after the
         * hold limit or when no doctor is free.
         */
        public static final String SHOW_WRAP_UP_TIMER = "Show reminder after consultation completion.";

        public static final String ALLOW_REJECTION = "Allow doctors to reject orders.";

        public static final String ALLOW_ADD_NEW_MEDICINE = "Allow doctors to add new medicines.";

        public static final String ALLOW_CANCEL_AFTER_HOLD_LIMIT = "Auto cancel order after hold limit.";

        public static final String ALLOW_CANCEL_AFTER_DR_UNAVAILABLE = "Cancel order if no doctor is available.";

        /**
         * Webhook texts: the flag for the webhook-based order flow, the secret and header pair
         * used to authenticate, then one endpoint text per order event, from placement through
         * completion and cart updates.
         */
        public static final String ORDER_FLOW_ENABLED = "Enable webhook-based order flow.";

        public static final String WEBHOOK_SECRET = "Secret used to verify webhook requests.";

        public static final String AUTH_HEADER_NAME = "HTTP header name for webhook authentication.";

        public static final String AUTH_HEADER_VALUE = "HTTP header value used for authentication.";

        public static final String ORDER_PLACEMENT_ENDPOINT = "Endpoint to receive new orders.";

        public static final String ORDER_UPDATE_ENDPOINT = "Endpoint to receive order updates.";

        public static final String ORDER_STATUS_ENDPOINT = "Endpoint to check order status.";

        public static final String ORDER_CANCEL_ENDPOINT = "Endpoint to cancel an order.";

        public static final String CLOSE_ORDER_ENDPOINT = "Endpoint called when an order is completed.";

        public static final String UPDATE_CART_ENDPOINT = "Endpoint to receive carts built by a pharmacist from a handwritten prescription.";

        /**
         * File upload texts: the switch, the request parameter name and the HTTP method; the size
         * limit is MAX_FILE_SIZE further down.
         */
        public static final String FILE_UPLOAD = "Enable prescription file uploads.";

        public static final String FILE_UPLOAD_ATTRIBUTE_NAME = "Parameter name used for file upload.";

        public static final String FILE_UPLOAD_HTTP_METHOD = "HTTP method used for file upload.";

        public static final String ALLOW_NEW_MEDICINES_IN_WEBHOOK = "Allow adding new medicines via webhook.";

        /**
         * Where webhook errors are reported, and how long a vendor endpoint may take to answer.
         */
        public static final String NOTIFICATION_EMAIL = "Email for webhook error notifications.";

        public static final String TIMEOUT_SECONDS = "Max wait time for vendor endpoint response.";

        public static final String MAX_FILE_SIZE = "Maximum allowed file upload size.";

        /**
         * The wording of both prescription URL texts marks those settings as deprecated.
         */
        public static final String PRESCRIPTION_START_URL = "Deprecated prescription start endpoint.";

        public static final String PRESCRIPTION_END_URL = "Deprecated prescription completion endpoint.";

        /**
         * Click-to-call texts: the provider, the caller ID shown in doctor-patient calls, the
         * endpoint that starts a call, and its auth header pair.
         */
        public static final String C2C_PARTNER = "Click-to-call provider.";

        public static final String C2C_CALLER_ID = "Caller ID shown during doctor-patient calls.";

        public static final String C2C_ENDPOINT = "Endpoint used to initiate calls.";

        public static final String C2C_AUTH_HEADER_NAME = "Header name for C2C authentication.";

        public static final String C2C_AUTH_HEADER_VALUE = "Header value for C2C authentication.";

        /**
         * A generic name/value pair for a free-form vendor property, followed by the two logo
         * upload texts.
         */
        public static final String PROPERTY_NAME = "Unique key for vendor configuration.";

        public static final String PROPERTY_VALUE = "Value assigned to the vendor property.";

        public static final String LOGO_UPLOAD = "Upload vendor logo.";

        public static final String RX_LOGO_UPLOAD = "Upload prescription logo.";

        /**
         * Token credential texts: the auth server and module come first. Three key/value pairs
         * follow, for client ID, client secret and grant type, where each KEY text names a request
         * parameter and each VALUE text the value sent in it.
         */
        public static final String AUTH_SERVER_URL = "Authentication server URL.";

        public static final String AUTH_MODULE = "Authentication module used for token generation.";

        public static final String CREDENTIAL_ID_KEY = "Request parameter name for client ID.";

        public static final String CREDENTIAL_ID_VALUE = "Client ID provided by the vendor.";

        public static final String CREDENTIAL_SECRET_KEY = "Request parameter name for client secret.";

        public static final String CREDENTIAL_SECRET_VALUE = "Client secret used for authentication.";

        public static final String CREDENTIAL_GRANT_KEY = "Grant type request parameter.";

        public static final String CREDENTIAL_GRANT_VALUE = "Grant type value.";

        /**
         * Search API texts: an endpoint plus a header name and value, first for medicine search
         * and then for procedure search.
         */
        public static final String MEDICINE_SEARCH_ENDPOINT_CONFIG = "API endpoint used to search medicines.";

        public static final String HEADER_NAME = "HTTP header name for medicine search API.";

        public static final String HEADER_VALUE = "Header value used in medicine search API.";

        public static final String PROCEDURE_SEARCH_ENDPOINT_CONFIG = "API endpoint used to search medicines.";

        public static final String PROCEDURE_HEADER_NAME = "HTTP header name for procedure search API.";

        public static final String PROCEDURE_HEADER_VALUE = "Header value used in procedure search API.";
        /**
         * Describes three language routing modes, Off, Preferred and Strict. Only Preferred uses
         * the wait set by LANGUAGE_FALLBACK_AFTER_SECONDS, and Strict never falls back to
         * default-language doctors.
         */
        public static final String LANGUAGE_ROUTING_MODE = "Off: language is stored and shown but doctors are picked as today. "
                + "Preferred: offer the order to doctors who speak its language first and fall back to default-language "
                + "doctors after the wait below. Strict: never fall back; the order waits or cancels at max hold time.";

        /**
         * The default language is used in two cases: for orders with a missing or unknown
         * language, and for doctors with no languages configured.
         */
        public static final String DEFAULT_LANGUAGE = "The language an order with no (or an unknown) language, and a "
                + "doctor with no languages configured, are treated as.";

        public static final String LANGUAGE_FALLBACK_AFTER_SECONDS = "Preferred mode only: seconds an order waits for a "
                + "doctor who speaks its language before default-language doctors are offered too.";

}
