/*
 * Lists the vendor-level configuration properties, each tied to a dotted property name, and
 * getByName resolves such a name back to its constant. The names cover doctor and order limits,
 * export and search windows, MFA, WhatsApp contacts, audit and fraud settings, recording webhooks,
 * prescription options, call-me-later, and slot durations.
 */
package com.cyralor.onerx.service.constant;

public enum VendorPropertiesEnum {
    TEST_DOCTOR_ID("test.doctor.id"),
    MIN_ACTIVE_DOCTOR("min.active.doctor"),
    MAX_PRESCRIPTION_EXPORT_DAYS("max.prescription.export.days"),
    EXPORT_ALLOWED_FOR_VENDOR("prescription.export.allowed"),
    MAX_ORDER_SEARCH_DAYS("max.order.search.days"),
    MAX_ORDER_EXPORT_DAYS("max.order.export.days"),
    MFA_ENABLED("mfa.enabled"),
    ALLOW_RX_VALIDATION("allow.rx.valdation"),
    VIEW_PII_FOR_CANCELLED_ORDER_IN_SEARCH("view.pii.cancelled.search.allowed"),
    DOCTOR_IDLE_TIMEOUT("doctor.idle.timeout"),
    MARKETING_BANNER_IMAGE_FILE_NAME("marketing.banner.image.filename"),
    ALLOW_SPLIT_RX("allow.split.prescription"),
    ADMIN_WHATSAPP_CONTACTS("admin.whatsapp.contacts"),
    WHATSAPP_FOR_ORDER_CANCELLATION_DUE_TO_CALL_NOT_ANSWERED("whatsapp.for.order.cancellation.due.to.call.not.answered"),
    WHATSAPP_INTEGRATED_NUMBER("whatsapp.integrated.number"),
    WHATSAPP_NAMESPACE_ID("whatsapp.namespace.id"),
    ALLOW_RX_ORDER_SCHEDULING("allow.rx.order.scheduling"),
    ALLOW_MEDICINE_QUANTITY_UPDATE("allow.medicine.quantity.update"),
    AUDIT_CAMERA_CAPTURE_ENABLED("audit.camera.capture.enabled"),
    AUDIT_LOGIN_VALIDATION_BYPASS("audit.camera.login.validation.bypass"),
    FRAUD_MATCH_THRESHOLD_PERCENT("fraud.match.threshold.percent"),
    FRAUD_AUDITOR_CONTACTS("fraud.auditor.contacts"),
    MAX_DAYS_RX_WRITING_ALLOWED("max.days.rx.writing.allowed"),
    ENABLE_DIAGNOSTICS_REPORT_FEATURE("enable.diagnostics.report.feature"),
    AUDIO_RECORDING_WEBHOOK_ENABLED("audio.recording.webhook.enabled"),
    VIDEO_RECORDING_WEBHOOK_ENABLED("video.recording.webhook.enabled"),
    PRINT_RX_TEMPLATE_NAME("print.rx.template.name"),
    VENDOR_RX_DISCLAIMER("vendor.rx.disclaimer"),
    SEND_DAILY_VIDEO_URL_IN_CREATE_ORDER_RESPONSE("send.daily.video.url.in.create.order.response"),
    SHOW_CONSULTATION_CHECKLIST("show.consultation.checklist"),
    ALLOW_CALL_ME_LATER("allow.call.me.later"),
    CALL_ME_LATER_LIMIT("call.me.later.limit"),
    SEND_WHATSAPP_TO_ADMIN("send.whatsapp.to.admin"),
    HAS_DEDICATED_PHARMACIST_POOL("has.dedicated.pharmacist.pool"),
    RX_VALIDITY_MONTHS("rx.validity.months"),
    SEND_CONSULTATION_STARTED_WEBHOOK("send.consultation.started.webhook"),
    DOCTOR_APPOINTMENT_RESCHEDULE_CUTOFF_MINUTES("doctor.appointment.reschedule.cutoff.minutes"),
    VALIDATION_MIN_SLOT_TIME("min.slot.duration"),
    VALIDATION_MAX_SLOT_TIME("max.slot.duration"),
    RX_NEXT_VISIT_ENABLE("rx.next.visit.enable");

    /**
     * Dotted property name, distinct from Enum.name(): for MFA_ENABLED, name() returns
     * "MFA_ENABLED" while getName returns "mfa.enabled".
     */
    private final String name;

    VendorPropertiesEnum(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in order and compares the dotted name ignoring case, so "MFA.ENABLED"
     * resolves to MFA_ENABLED. A null argument makes each equalsIgnoreCase call return false, so
     * null comes back, as it does for any unknown name, and callers must handle a null result.
     */
    public static VendorPropertiesEnum getByName(String name) {
        for (VendorPropertiesEnum vendorPropertiesEnum : values()) {
            if (vendorPropertiesEnum.name.equalsIgnoreCase(name)) {
                return vendorPropertiesEnum;
            }
        }
        return null;
    }

    /**
     * Returns the dotted name that getByName matches, not the constant name.
     */
    public String getName() { return name; }
}
